package app.signage2

/** One entry of the update server's latest.json. */
data class UpdateInfo(val versionCode: Int, val versionName: String, val url: String, val sha256: String, val signatureSha256: String)
