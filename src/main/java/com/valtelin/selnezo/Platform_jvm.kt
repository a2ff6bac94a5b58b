/*
 * Supplies the JVM platform, creating a new JVMPlatform on each call.
 */
package com.valtelin.selnezo

fun getPlatform(): Platform {
    return JVMPlatform()
}
