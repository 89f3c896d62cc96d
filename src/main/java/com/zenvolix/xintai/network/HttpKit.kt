/*
 * Every value is read on each access, not cached. A property set at runtime or a change of default
 * locale therefore takes effect on the next request.
 */
package com.zenvolix.xintai.network

import java.util.Locale

/**
 * Where requests go and the locale sent to the H5 pages. The base URL is Api.Url.BASE_URL unless the system
 * property [BASE_URL_PROPERTY] names another server (the tests point it at the stand-in API server).
 */
object HttpKit {
    const val BASE_URL_PROPERTY = "xintai.baseUrl"

    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY) ?: Api.Url.BASE_URL

    val currentLanguage: String
        get() = Locale.getDefault().language

    /**
     * The region code of the default locale, which is empty when the locale has none.
     */
    val currentCountry: String
        get() = Locale.getDefault().country

    // Some callers use the getter-call form, which Kotlin does not offer for a Kotlin property.
    @JvmName("currentLanguageOf")
    fun getCurrentLanguage() = currentLanguage

    @JvmName("currentCountryOf")
    fun getCurrentCountry() = currentCountry
}
