/*
 * Holds composable lambdas as values created once with the object, so callers can pass them into
 * slots without building new lambdas: a button label, the fullscreen window that hosts AppJvm, a
 * settings icon and an error title.
 */
package com.valtelin.selnezo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowState
import androidx.compose.ui.unit.dp

internal object ComposableSingletons {
    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so this can be passed
     * directly as a button's content.
     */
    val okButtonText: @Composable (RowScope.() -> Unit) = {
        Text("OK")
    }

    // Fullscreen, undecorated kiosk window; closing it exits the application
    val kioskWindow: @Composable (ApplicationScope.() -> Unit) = {
        Window(
            onCloseRequest = ::exitApplication,
            state = WindowState(placement = WindowPlacement.Fullscreen),
            title = "Kiosk Selnezo",
            undecorated = true
        ) {
            // AppJvm gets the same exit callback used by onCloseRequest.
            AppJvm(::exitApplication)
        }
    }

    /**
     * The size is fixed at 20 dp. The tint is read from the enclosing MaterialTheme when the
     * lambda runs, so it follows whichever theme wraps the call site.
     */
    val settingsIcon: @Composable (() -> Unit) = {
        Icon(
            Icons.Filled.Settings,
            contentDescription = "Settings",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * This takes no receiver, so it fits plain composable slots such as a dialog title.
     */
    val errorTitle: @Composable (() -> Unit) = {
        Text("Error")
    }
}
