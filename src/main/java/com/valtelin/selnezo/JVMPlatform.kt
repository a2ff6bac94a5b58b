/*
 * Names the platform using the running JVM's java.version system property.
 */
package com.valtelin.selnezo

class JVMPlatform: Platform {
    override val name: String = "Java ${System.getProperty("java.version")}"
}
