package app.text

/** The error text for an HTTP status: [prefix] followed by the code, e.g. "latest.json HTTP 404". */
fun Int.ErrorText(prefix: String): String = prefix + this
