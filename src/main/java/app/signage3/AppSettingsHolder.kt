package app.signage3

import app.signage2.Manifest

/** What the cache, the API client and the power loop need from the service. */
interface AppSettingsHolder {
    /** The API server base, without "/signage/v1". */
    fun baseUrl(): String

    /** Called on the download thread after each newly cached file. */
    fun refresh()

    /** The manifest in use, null before the first one arrived. */
    val manifest: Manifest?
}
