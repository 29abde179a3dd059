/*
 * Opens HTTP connections with shared settings and performs one blocking request, returning status,
 * UTF-8 body text and headers. httpRequest gets its connection from openConnection, writes any
 * body, reads the stream that matches the status, and disconnects in finally even when a call
 * throws.
 */
package app.net

import java.net.HttpURLConnection
import java.net.URL

/**
 * Shared HTTP helpers.
 */

/** Open an [HttpURLConnection] to [url] with the shared User-Agent, using [connectTimeoutMs] as connect and read timeout. */
fun openConnection(url: String, method: String, headers: Map<String, String>, connectTimeoutMs: Int): HttpURLConnection {
  val conn = (URL(url).openConnection() as HttpURLConnection)
  conn.requestMethod = method
  conn.connectTimeout = connectTimeoutMs
  conn.readTimeout = connectTimeoutMs
  conn.useCaches = false
  conn.instanceFollowRedirects = true
  conn.setRequestProperty("User-Agent", "ObvariaSignage")
  // Caller headers are applied last, so a caller-supplied User-Agent replaces the shared one.
  headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
  return conn
}

/**
 * Send a request (with an optional [body] of [contentType]) to [url] with a 15-second timeout and return the response.
 * Reads the error stream on >= 400 so diagnostics surface to the caller, and lower-cases header names in the result.
 * Throws on network failure.
 */
@Suppress("SameParameterValue")
fun httpRequest(
  url: String,
  method: String = "GET",
  headers: Map<String, String> = mapOf(),
  body: ByteArray? = null,
  contentType: String = "application/json",
): HttpResp {
  val conn = openConnection(url, method, headers, 15000)
  try {
    if (body != null) {
      conn.doOutput = true
      conn.setRequestProperty("Content-Type", contentType)
      // Sends a Content-Length and streams the body unbuffered; it has to be set before
      // outputStream is opened.
      conn.setFixedLengthStreamingMode(body.size)
      conn.outputStream.use { os -> os.write(body) }
    }
    val code = conn.responseCode
    val stream = if (code >= 400) conn.errorStream else conn.inputStream
    val text = stream?.use { s -> s.readBytes().toString(Charsets.UTF_8) } ?: ""
    // HttpURLConnection lists the status line under a null key, which is dropped here; header
    // names that differ only by case collapse into one entry.
    val handlers = conn.headerFields.filterKeys { it != null }.mapKeys { it.key!!.lowercase() }
      .mapValues { it.value.firstOrNull() ?: "" }
    return HttpResp(code, text, LinkedHashMap(handlers))
  } finally {
    conn.disconnect()
  }
}
