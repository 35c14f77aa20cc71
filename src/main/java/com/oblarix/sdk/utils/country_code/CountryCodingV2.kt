package com.oblarix.sdk.utils.country_code

/** A country for the phone login: [onCode] the dialling code ("+852"), [code] the region ("HK"). */
class CountryCodingV2(
    val onCode: String,
    val code: String,
    val name: String,
    pinyin: String?,
    iso3Code: String?,
    diallingCode: String?,
    extra: Any?
)
