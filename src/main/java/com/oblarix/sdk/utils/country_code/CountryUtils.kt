/*
 * Holds a fixed table from region to dialling code and builds the picker's countries from it, in
 * table order.
 */
package com.oblarix.sdk.utils.country_code

import java.util.Locale

object CountryUtils {
    /** Region and dialling code of the countries offered. */
    private val CODES = ("HK852,MO853,TW886,CN86,SG65,MY60,TH66,VN84,PH63,ID62,JP81,KR82,IN91,AU61,US1,CA1,GB44,DE49,FR33")
        .split(',').associate { it.take(2) to "+" + it.drop(2) }

    /** The dialling code of the locale's country, "" if it is not offered. */
    @JvmStatic
    fun getCountryCodeByLanguage(locale: Locale): String = CODES[locale.country] ?: ""

    fun countries() = CODES.map { (region, dial) ->
        val locale = Locale("", region)
        // name is the English display name, and the name in the device language goes into the
        // pinyin slot.
        CountryCodingV2(dial, region, locale.getDisplayCountry(Locale.US), locale.displayCountry, "", "", null)
    }
}
