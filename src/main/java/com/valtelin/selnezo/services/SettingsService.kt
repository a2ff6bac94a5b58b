package com.valtelin.selnezo.services

import com.valtelin.selnezo.models.AppSettings
import java.io.File
import javax.print.PrintServiceLookup
import kotlinx.serialization.json.Json

/**
 * Keeps the kiosk settings as JSON in the user's home folder.
 */
object SettingsService {
    /**
     * Keys the file has but AppSettings lacks are skipped instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    // Read on every call, so the file follows the current user.home.
    private val file get() = File(System.getProperty("user.home"), ".selnezo/settings.json")

    /**
     * A missing file gives defaults; a malformed one throws.
     */
    fun load(): AppSettings =
        file.takeIf { it.exists() }?.let { json.decodeFromString<AppSettings>(it.readText()) } ?: AppSettings()

    /**
     * Throws when the file cannot be written.
     */
    fun save(settings: AppSettings) {
        // mkdirs' result is ignored; a file in the folder's place makes the write below throw.
        file.parentFile.mkdirs()
        file.writeText(json.encodeToString(settings))
    }

    /**
     * The names of the system's print services, as JvmTicketPrinter matches them.
     */
    fun getBondedPrinters(): List<String> =
        PrintServiceLookup.lookupPrintServices(null, null).map { it.name }
}
