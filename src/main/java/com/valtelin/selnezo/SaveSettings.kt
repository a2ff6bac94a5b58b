/*
 * Builds AppSettings from trimmed Compose form fields, saves them through SettingsService and
 * passes them to onSave, reporting any exception in errorMessage.
 */
package com.valtelin.selnezo

import androidx.compose.runtime.MutableState
import com.valtelin.selnezo.models.AppSettings
import com.valtelin.selnezo.services.SettingsService

suspend fun saveSettings(
    onSave: (AppSettings) -> Unit,
    baseUrl: MutableState<String>,
    kioskId: MutableState<String>,
    printerName: MutableState<String>,
    errorMessage: MutableState<String>,
    isSaving: MutableState<Boolean>,
) {
    try {
        // A blank printer name becomes null rather than an empty string.
        val settings = AppSettings(
            baseUrl = baseUrl.value.trim(),
            kioskId = kioskId.value.trim(),
            printerName = printerName.value.trim().ifBlank { null },
            mode = "text"
        )
        SettingsService.save(settings)
        onSave(settings)
    } catch (e: Exception) {
        errorMessage.value = "Gagal menyimpan pengaturan: ${e.message}"
    } finally {
        // This runs on success and on failure, so the saving flag is always reset.
        isSaving.value = false
    }
}
