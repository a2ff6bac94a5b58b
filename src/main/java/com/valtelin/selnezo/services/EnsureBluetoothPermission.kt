package com.valtelin.selnezo.services

/**
 * A desktop has no Bluetooth permission to ask for, so it is always granted.
 */
suspend fun ensureBluetoothPermission(): Boolean = true
