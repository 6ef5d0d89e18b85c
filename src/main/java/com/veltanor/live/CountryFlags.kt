package com.veltanor.live

/**
 * Turns a two-letter country code into its flag emoji, the pair of regional-indicator symbols for
 * its letters. Anything else is returned as given, and null as "".
 */
object CountryFlags {

    fun getCountryFlagByCountryCode(countryCode: String?): String {
        if (countryCode == null) return ""
        if (countryCode.length != 2 || !countryCode.all { it in 'A'..'Z' || it in 'a'..'z' }) return countryCode
        return countryCode.uppercase().map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
    }
}
