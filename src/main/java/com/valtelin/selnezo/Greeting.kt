/*
 * Builds a greeting string that names the current platform.
 */
package com.valtelin.selnezo

class Greeting {
    private val platform = getPlatform()

    fun greet(): String {
        return "Hello, ${platform.name}!"
    }
}
