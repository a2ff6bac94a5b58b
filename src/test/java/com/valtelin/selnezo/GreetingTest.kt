/*
 * Checks that greet() says hello with the running JVM's java.version value.
 */
package com.valtelin.selnezo

import org.junit.Assert.assertEquals
import org.junit.Test

class GreetingTest {
    @Test
    fun greetNamesTheJavaVersion() {
        assertEquals("Hello, Java ${System.getProperty("java.version")}!", Greeting().greet())
    }
}
