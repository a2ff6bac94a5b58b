/*
 * Loads saved settings in the background and shows the themed main window once they arrive. A
 * printer is built from the configured printer name and rebuilt when that name changes. Saving
 * settings triggers a reload, so a changed printer name produces a new printer on the next
 * composition.
 */
package com.valtelin.selnezo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.valtelin.selnezo.models.AppSettings
import com.valtelin.selnezo.services.SettingsService
import com.valtelin.selnezo.services.TicketPrinter
import com.valtelin.selnezo.ui.SelnezoTheme
import kotlinx.coroutines.launch

@Composable
fun App(
    printerFactory: (printerName: String?) -> TicketPrinter,
    onExit: (() -> Unit)? = null,
    onRequestBluetoothPermission: (() -> Unit)? = null
) {
    // Stays null until the first load finishes, and nothing is drawn while it is null.
    var settings by remember { mutableStateOf<AppSettings?>(null) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        settings = SettingsService.load()
    }

    // Recreate the printer whenever the configured printer name changes
    val printer = remember(settings?.printerName) {
        // Before settings load, the key is null, so the factory first runs with an empty string.
        printerFactory(settings?.printerName ?: "")
    }

    if (settings != null) {
        SelnezoTheme {
            MainWindow(
                printer = printer,
                settings = settings!!,
                onSettingsSaved = { scope.launch { settings = SettingsService.load() } },
                onExit = onExit,
                onRequestBluetoothPermission = onRequestBluetoothPermission
            )
        }
    }
}
