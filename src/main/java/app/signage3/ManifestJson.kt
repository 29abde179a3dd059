/*
 * Builds the app.signage2 model from manifest text in a single pass over org.json objects. Small
 * JSONObject extensions read each section and tolerate absent keys: str, strings, objects, byId
 * and ref. The screen is built first, and then the Manifest is assembled from the root's remaining
 * sections.
 */
package app.signage3

import app.signage2.ContentRef
import app.signage2.DisplayControl
import app.signage2.Emergency
import app.signage2.FitMode
import app.signage2.Item
import app.signage2.Layout
import app.signage2.Manifest
import app.signage2.Media
import app.signage2.Playlist
import app.signage2.PowerState
import app.signage2.PowerWindow
import app.signage2.Region
import app.signage2.Rule
import app.signage2.Screen
import app.signage2.Transition
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the manifest JSON (optionally wrapped in "data"). Keys are the field names of the
 * app.signage2 classes, the fallback target is "default", and playlists, layouts and media are
 * objects keyed by id. An absent time zone is UTC; absent values that the classes need non-null become "", 0, empty lists,
 * CONTAIN and NONE; absent days mean every day and an absent window end means 24:00.
 */
fun parseManifest(text: String): Manifest {
    // A root with a "data" object is unwrapped. Any other root is read as it is, including one
    // whose "data" is not an object.
    val root = JSONObject(text).let { it.optJSONObject("data") ?: it }
    val s = root.optJSONObject("screen") ?: JSONObject()
    // For absent keys optString gives "" and optInt gives 0, so a manifest without "screen" still
    // yields a Screen with an empty id and rotation 0.
    val screen = Screen(s.optString("id"), s.optString("name"), s.optInt("rotation"),
        s.optJSONObject("power")?.let { p ->
            PowerState(p.optString("mode"), p.objects("on") { PowerWindow(it.optInt("days", 127), it.str("start"), it.str("end") ?: "24:00") })
        },
        s.optJSONObject("displayControl")?.let { DisplayControl(it.optInt("port"), it.optInt("id"), it.optString("protocol"), it.optString("host")) },
        s.optInt("volume"))
    return Manifest(screen, root.str("timezone") ?: "UTC",
        root.optJSONObject("emergency")?.let { Emergency(it.optString("message"), it.str("playlistId"), it.optString("background")) },
        root.optJSONObject("default")?.let(::ref),
        root.objects("rules") {
            // A rule without "content" gets a ContentRef of two empty strings.
            Rule(ref(it.optJSONObject("content") ?: JSONObject()), it.optInt("days", 127), it.str("start"), it.str("end"),
                it.str("startDate"), it.str("endDate"), it.optInt("priority"))
        },
        root.byId("playlists") { p ->
            Playlist(p.optString("name"), p.objects("items") {
                // Names are matched case-insensitively, so "cover" finds COVER. An absent fit
                // reads as "", which matches no entry and falls back to CONTAIN.
                Item(it.optString("kind"), it.str("mediaId"), it.optInt("durationS"),
                    FitMode.entries.firstOrNull { f -> f.name.equals(it.optString("fit"), true) } ?: FitMode.CONTAIN,
                    Transition.entries.firstOrNull { t -> t.name.equals(it.optString("transition"), true) } ?: Transition.NONE,
                    it.optInt("transitionMs"))
            })
        },
        root.byId("layouts") { l ->
            Layout(l.optString("name"), l.optString("orientation"), l.str("background"), l.objects("zones") {
                // Absent geometry covers the whole layout: x and y are 0, and w and h are 1.
                Region(it.optDouble("x", 0.0).toFloat(), it.optDouble("y", 0.0).toFloat(), it.optDouble("w", 1.0).toFloat(),
                    it.optDouble("h", 1.0).toFloat(), it.optString("playlistId"))
            })
        },
        root.byId("media") { m ->
            Media(m.optString("kind"), m.optString("name"), m.strings("files"), m.strings("urls"), m.str("url"),
                if (m.isNull("durationMs")) null else m.optLong("durationMs"),
                if (m.isNull("width")) null else m.optInt("width"),
                if (m.isNull("height")) null else m.optInt("height"), m.optString("rev"))
        })
}

/**
 * An absent kind or id becomes an empty string, not null.
 */
private fun ref(o: JSONObject) = ContentRef(o.optString("kind"), o.optString("id"))

/** The string under [key], null when absent or JSON null. */
private fun JSONObject.str(key: String): String? = if (isNull(key)) null else optString(key)

private fun JSONObject.strings(key: String): List<String> =
    (optJSONArray(key) ?: JSONArray()).let { a -> List(a.length()) { a.optString(it) } }

/**
 * Elements that are not objects are skipped, so [{...}, 3] yields a single item.
 */
private fun <T> JSONObject.objects(key: String, item: (JSONObject) -> T): ArrayList<T> =
    (optJSONArray(key) ?: JSONArray()).let { a -> (0 until a.length()).mapNotNullTo(ArrayList()) { a.optJSONObject(it)?.let(item) } }

/**
 * Every value under the key must be an object. Otherwise getJSONObject throws JSONException, which
 * fails the whole parse. The map keeps the order in which keys() returns the keys.
 */
private fun <T> JSONObject.byId(key: String, item: (JSONObject) -> T): Map<String, T> =
    (optJSONObject(key) ?: JSONObject()).let { o -> o.keys().asSequence().associateWith { item(o.getJSONObject(it)) } }
