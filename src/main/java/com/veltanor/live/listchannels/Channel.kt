/*
 * Groups channel entries into two lists, "m3u8" and "video", by playback type.
 */
package com.veltanor.live.listchannels

data class Channel(val m3u8: List<ChannelObject>, val video: List<ChannelObject>)
