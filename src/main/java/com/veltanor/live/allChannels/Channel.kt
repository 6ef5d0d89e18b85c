/*
 * Immutable channel record of name, image and des strings.
 */
package com.veltanor.live.allChannels

data class Channel(val name: String, val image: String, val des: String)
