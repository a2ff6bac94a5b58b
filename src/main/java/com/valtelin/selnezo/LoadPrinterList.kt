/*
 * Refreshes a Compose printer list from SettingsService's bonded printers, or sets an error and
 * calls the optional permission request when Bluetooth permission is missing.
 */
package com.valtelin.selnezo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.valtelin.selnezo.services.SettingsService
import com.valtelin.selnezo.services.ensureBluetoothPermission

suspend fun loadPrinterList(
    onRequestBluetoothPermission: (() -> Unit)?,
    printerList: SnapshotStateList<String>,
    errorMessage: MutableState<String>,
) {
    if (!ensureBluetoothPermission()) {
        errorMessage.value = "Bluetooth permission diperlukan untuk melihat printer."
        onRequestBluetoothPermission?.invoke()
        return
    }
    val devices = SettingsService.getBondedPrinters()
    // Clearing first means a reload replaces the old entries rather than appending to them.
    printerList.clear()
    printerList.addAll(devices)
}
