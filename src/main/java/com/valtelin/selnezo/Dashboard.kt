package com.valtelin.selnezo

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.ApplicationScope

/**
 * Opens the fullscreen kiosk window while active.
 */
@Composable
fun ApplicationScope.Dashboard(isActive: Boolean) {
    // Nothing is composed while inactive, so no kiosk window exists then.
    if (isActive) {
        ComposableSingletons.kioskWindow(this)
    }
}
