/*
 * Holds one movie's link, poster image, title and player type.
 */
package com.veltanor.live.movies

data class MoviesObject(

    val link: String,
    val image: String,
    val title: String,
    val type: String

)
