/*
 * Decoded response with an optional tenant name and a MasterLoket list; missing keys become null
 * or an empty list.
 */
package com.valtelin.selnezo.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoketsResponse(
    @SerialName("tenantName")
    val tenantName: String? = null,
    @SerialName("lokets")
    val lokets: List<MasterLoket> = emptyList()
)
