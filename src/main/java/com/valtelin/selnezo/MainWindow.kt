/*
 * The kiosk screen fetches the lokets once per client and shows one button each. A touch posts a
 * TakeRequest, shows the returned number and sends a four-line ticket text to the given
 * TicketPrinter. Loading, taking and printing all report through one error state, which the alert
 * dialog shows. Tickets carry the tenant name the client held after the last successful load. The
 * settings dialog edits local copies and leaves saving to saveSettings; the screen learns of a
 * save only through its callbacks, and it gets a new client only when the caller passes settings
 * with another baseUrl.
 */
package com.valtelin.selnezo

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valtelin.selnezo.models.AppSettings
import com.valtelin.selnezo.models.MasterLoket
import com.valtelin.selnezo.models.TakeRequest
import com.valtelin.selnezo.services.KioskApiClient
import com.valtelin.selnezo.services.TicketPrinter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The kiosk screen: one button per loket; a touch takes a number and prints its ticket.
 */
@Composable
fun MainWindow(
    printer: TicketPrinter,
    settings: AppSettings,
    onSettingsSaved: (() -> Unit)? = null,
    onPrinterChanged: (() -> Unit)? = null,
    onExit: (() -> Unit)? = null,
    onRequestBluetoothPermission: (() -> Unit)? = null
) {
    val scope = rememberCoroutineScope()
    // Keyed on baseUrl; the LaunchedEffect below is keyed on the client, so a new URL also fetches
    // the lokets again.
    val client = remember(settings.baseUrl) { KioskApiClient(settings.baseUrl) }
    var lokets by remember { mutableStateOf(emptyList<MasterLoket>()) }
    var tenantName by remember { mutableStateOf<String?>(null) }
    var lastNumber by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var showSettings by remember { mutableStateOf(false) }

    LaunchedEffect(client) {
        lokets = try {
            // Read right after getLokets. KioskApiClientTest shows that a bare-array answer leaves
            // it null, which gives an empty tenant line and the default title.
            client.getLokets().also { tenantName = client.lastTenantName }
        } catch (e: Exception) {
            // A failed load leaves no buttons and keeps the previous tenant name; nothing retries
            // until the client changes.
            error = "Gagal memuat loket: ${e.message ?: e}"
            emptyList()
        }
    }

    // Each touch launches its own coroutine, so touches are not queued and each may take its own
    // number.
    fun takeNumber(loket: MasterLoket) = scope.launch {
        try {
            // A null answer is turned into an exception so that the one catch below handles it.
            val res = client.take(
                TakeRequest(
                    loket.prefix,
                    loket.kategori,
                    kioskId = settings.kioskId,
                    printerName = settings.printerName,
                    mode = settings.mode,
                    enqueueServerPrint = settings.enqueueServerPrint
                )
            ) ?: throw Exception("Respons server kosong")
            // Set before printing, so the number shows even if the ticket fails.
            lastNumber = res.nomorAntrean
            // Gives four lines, Tenant, No, Kategori and Waktu, such as No: A-001 for Pendaftaran,
            // in the form MainWindowTest matches; a kategori missing from the answer falls back to
            // the loket's own.
            val text = "Tenant: ${tenantName ?: ""}\nNo: ${res.nomorAntrean}\n" +
                "Kategori: ${res.kategori ?: loket.kategori}\nWaktu: ${res.waktuAmbilDisplay}"
            // Printing blocks until the job is handed over, so it runs off the UI thread.
            withContext(Dispatchers.IO) {
                // A false result only sets an error naming the number already taken.
                printer.printTicket(text) { ok ->
                    if (!ok) error = "Gagal mencetak tiket ${res.nomorAntrean}"
                }
            }
        } catch (e: Exception) {
            // Any later error replaces one still on screen.
            error = "Gagal mengambil nomor: ${e.message ?: e}"
        }
    }

    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // weight(1f) gives the title the spare width, which keeps the buttons at the right.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    tenantName ?: "Kiosk Selnezo",
                    style = MaterialTheme.typography.headlineMedium,
                    modifier = Modifier.weight(1f)
                )
                IconButton(onClick = { showSettings = true }, content = ComposableSingletons.settingsIcon)
                onExit?.let { Button(onClick = it) { Text("Keluar") } }
            }
            lastNumber?.let {
                Text("Nomor Anda: $it", style = MaterialTheme.typography.displayMedium)
            }
            lokets.forEach { loket ->
                Button(
                    onClick = { takeNumber(loket) },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).height(96.dp)
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(loket.namaLoket, style = MaterialTheme.typography.headlineSmall)
                        Text(loket.kategori)
                    }
                }
            }
        }
    }

    // The dialog closes before the callbacks run.
    if (showSettings) {
        SettingsDialog(settings, onRequestBluetoothPermission, onDismiss = { showSettings = false }) {
            showSettings = false
            onSettingsSaved?.invoke()
            onPrinterChanged?.invoke()
        }
    }

    // Both dismissing and OK clear the error, so the next failure opens the dialog again.
    error?.let { message ->
        AlertDialog(
            onDismissRequest = { error = null },
            title = ComposableSingletons.errorTitle,
            text = { Text(message) },
            confirmButton = { TextButton(onClick = { error = null }, content = ComposableSingletons.okButtonText) }
        )
    }
}

/**
 * Each opening starts from the current settings, since the remembered fields leave with the
 * dialog; a null printer name shows as empty.
 */
@Composable
private fun SettingsDialog(
    settings: AppSettings,
    onRequestBluetoothPermission: (() -> Unit)?,
    onDismiss: () -> Unit,
    onSaved: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val baseUrl = remember { mutableStateOf(settings.baseUrl) }
    val kioskId = remember { mutableStateOf(settings.kioskId) }
    val printerName = remember { mutableStateOf(settings.printerName ?: "") }
    val errorMessage = remember { mutableStateOf("") }
    // Disables Simpan during a save; ServicesTest checks that saveSettings sets it back to false
    // on success and on failure.
    val isSaving = remember { mutableStateOf(false) }
    val printerList = remember { mutableStateListOf<String>() }

    // Runs once per opening; ServicesTest shows that a repeated load adds no duplicate names.
    LaunchedEffect(Unit) {
        loadPrinterList(onRequestBluetoothPermission, printerList, errorMessage)
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Pengaturan") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Kept raw here; saveSettings trims the values and stores a blank printer as null.
                OutlinedTextField(baseUrl.value, { baseUrl.value = it }, label = { Text("Base URL") })
                OutlinedTextField(kioskId.value, { kioskId.value = it }, label = { Text("Kiosk ID") })
                OutlinedTextField(printerName.value, { printerName.value = it }, label = { Text("Printer") })
                // Picking a printer only fills the field; nothing is stored before Simpan.
                printerList.forEach { name ->
                    TextButton(onClick = { printerName.value = name }) { Text(name) }
                }
                if (errorMessage.value.isNotEmpty()) {
                    Text(errorMessage.value, color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = {
            Button(
                enabled = !isSaving.value,
                onClick = {
                    isSaving.value = true
                    errorMessage.value = ""
                    scope.launch { saveSettings({ onSaved() }, baseUrl, kioskId, printerName, errorMessage, isSaving) }
                }
            ) { Text("Simpan") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Batal") } }
    )
}
