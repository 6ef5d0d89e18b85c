package com.veltanor.live.allChannels

/**
 * Only declared: AllChannels.kt holds a field of this type, and nothing builds or calls it.
 */
class AdapterAllChannel
