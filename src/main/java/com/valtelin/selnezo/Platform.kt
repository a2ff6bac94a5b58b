/*
 * Contract for platform implementations, which expose only a display name.
 */
package com.valtelin.selnezo

interface Platform {
    val name: String
}
