/*
 * Starts a Compose desktop application that shows an active Dashboard.
 */
package com.valtelin.selnezo

import androidx.compose.ui.window.application

fun main() = application {
    Dashboard(isActive = true)
}
