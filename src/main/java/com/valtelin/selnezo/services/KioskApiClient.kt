/*
 * Wraps a Ktor CIO HTTP client for a kiosk REST API, normalising the base URL once so every
 * request targets the kiosk API root. getLokets fetches the loket list, accepts either a bare JSON
 * array or a wrapper object, and stores the wrapper's tenant name in lastTenantName. take posts a
 * TakeRequest as JSON and decodes the reply. Both run on Dispatchers.Default and throw on any
 * status other than 200.
 */
package com.valtelin.selnezo.services

import com.valtelin.selnezo.models.LoketsResponse
import com.valtelin.selnezo.models.MasterLoket
import com.valtelin.selnezo.models.TakeRequest
import com.valtelin.selnezo.models.TakeResponse
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.client.call.body
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class KioskApiClient(
    private val baseUrl: String
) {
    private val json = Json { 
        ignoreUnknownKeys = true
        isLenient = true
    }

    private val http = HttpClient(CIO) {
        install(ContentNegotiation) { json(json) }
    }

    private val apiBaseUrl = if (baseUrl.trimEnd('/').endsWith("/api/kiosk", ignoreCase = true)) {
        baseUrl.trimEnd('/')
    } else {
        "${baseUrl.trimEnd('/')}/api/kiosk"
    }

    /**
     * Overwritten on each successful getLokets call, and set only when the response came in the
     * wrapper form.
     */
    var lastTenantName: String? = null

    suspend fun getLokets(all: Boolean = false): List<MasterLoket> = withContext(Dispatchers.Default) {
        val url = "$apiBaseUrl/lokets" + if (all) "?all=true" else ""

        val httpResponse: HttpResponse = http.get(url)

        if (httpResponse.status.value != 200) {
            throw Exception("Server Error: ${httpResponse.status.value}")
        }

        val responseText = httpResponse.bodyAsText()
        
        // A body starting with a bracket is a bare array with no tenant. Anything else is tried as
        // the wrapper and then as an array, so a body that fits neither throws from the fallback.
        if (responseText.trimStart().startsWith("[")) {
            lastTenantName = null
            json.decodeFromString<List<MasterLoket>>(responseText)
        } else {
            try {
                val res = json.decodeFromString<LoketsResponse>(responseText)
                lastTenantName = res.tenantName
                res.lokets
            } catch (e: Exception) {
                lastTenantName = null
                // Fallback if wrapper parsing fails
                json.decodeFromString<List<MasterLoket>>(responseText)
            }
        }
    }

    suspend fun take(req: TakeRequest): TakeResponse? = withContext(Dispatchers.Default) {
        val url = "$apiBaseUrl/take"

        val httpResponse: HttpResponse = http.post(url) {
            contentType(ContentType.Application.Json)
            setBody(req)
        }

        if (httpResponse.status.value != 200) {
            throw Exception("Gagal terhubung ke server (Error ${httpResponse.status.value})")
        }

        // Only a 200 response reaches this point, and the ContentNegotiation JSON plugin
        // deserialises the body.
        httpResponse.body<TakeResponse?>()
    }
}
