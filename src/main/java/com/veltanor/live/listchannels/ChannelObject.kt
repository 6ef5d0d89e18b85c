/*
 * Holds one channel entry; the adapter uses its type to choose the player.
 */
package com.veltanor.live.listchannels

data class ChannelObject(val channel:String, val type: String, val link: String, val image: String, val country:String )
