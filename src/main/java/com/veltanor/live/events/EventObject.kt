/*
 * Holds one sports event's data: country, date-time text, sport, league title and logo, and each
 * team's name, badge and short name, plus numbered alternative sources (page URLs, playlist links
 * with their own user agents, videos with user agents and keys, iframes). Every field is nullable,
 * so any may be absent.
 */
package com.veltanor.live.events

/**
 * Being a data class, equality, hashCode, toString, copy and componentN cover all 35 constructor
 * properties, so two events are equal only if every source field matches too.
 */
data class EventObject(
    val country: String?,
    val dateTime: String?,
    val localTeam: String?,
    val localTeamBadge: String?,
    val localTeamShort: String?,
    val visitTeam: String?,
    val visitTeamBadge: String?,
    val visitTeamShort: String?,
    val sport: String?,
    val titleLiga: String?,
    val titleStreaming: String?,
    val url: String?,
    val url2: String?,
    val url3: String?,
    val id: String?,
    val m3u8: String?,
    val m3u82: String?,
    val m3u83: String?,
    val m3u84: String?,
    val m3u8UserAgent: String?,
    val m3u82UserAgent: String?,
    val m3u83UserAgent: String?,
    val m3u84UserAgent: String?,
    val video: String?,
    val video2: String?,
    val videoUserAgent: String?,
    val video2UserAgent: String?,
    val videoKey: String?,
    val video2Key: String?,
    val logoLeague: String?,
    val iframe: String?,
    val iframe2: String?,
    val iframe3: String?,
    val iframe4: String?,
    val iframe5: String?
)
