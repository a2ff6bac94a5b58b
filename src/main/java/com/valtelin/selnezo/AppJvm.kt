package com.valtelin.selnezo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.valtelin.selnezo.models.AppSettings
import com.valtelin.selnezo.services.SettingsService
import com.valtelin.selnezo.services.TicketPrinter
import com.valtelin.selnezo.services.createJvmTicketPrinter
import com.valtelin.selnezo.ui.SelnezoTheme
import kotlinx.coroutines.launch

@Composable
fun AppJvm(onExit: () -> Unit) {
    val settings = remember { mutableStateOf<AppSettings?>(null) }
    val scope = rememberCoroutineScope()

    // Runs once for the life of this composable, because the key Unit never changes.
    LaunchedEffect(Unit) {
        settings.value = SettingsService.load()
    }

    // Yazıcı adı değişince yazıcı yeniden oluşturulur; ayar yoksa PDF yazıcısı kullanılır
    val printer: TicketPrinter = remember(settings.value?.printerName) {
        // Without a saved printer name this falls back to the Windows PDF printer, so printing
        // still produces output.
        createJvmTicketPrinter(settings.value?.printerName ?: "Microsoft Print to PDF")
    }

    fun reloadSettingsAndPrinter() {
        scope.launch {
            // Veriyi tekrar yükle ki printer.name güncellensin
            // Replacing the state value changes printerName, which re-keys the remember above and
            // builds a new printer.
            settings.value = SettingsService.load()
        }
    }

    // Nothing is drawn until load returns, so the forced non-null read below is only reached after
    // settings exist.
    if (settings.value != null) {
        SelnezoTheme {
            MainWindow(
                printer = printer,
                settings = settings.value!!,
                onPrinterChanged = { reloadSettingsAndPrinter() },
                onExit = onExit
            )
        }
    }
}
