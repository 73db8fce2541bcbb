package com.k4.k4protv.utils

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.net.HttpURLConnection
import java.net.URL

/**
 * Reads the speed-test server list at [AppConst.SPEED_TEST_SERVER_LIST_URL]: the device's own
 * position (`<client lat lon>`) and the servers (`<server url lat lon name country cc sponsor id host>`).
 * [isFinished] turns true only once the list has been read; when it cannot be fetched it stays
 * false, and the caller gives up after its own wait.
 */
class GetSpeedTestHandler : Thread() {
    /** Server number -> its upload URL. */
    val keyMap = HashMap<Int, String>()

    /** Server number -> [lat, lon, name, country, cc, sponsor, host]. */
    val valueMap = HashMap<Int, List<String?>>()
    /**
     * Null when the client tag or its attribute is missing or not a number.
     */
    var latSelf: Double? = null
        private set
    var lonSelf: Double? = null
        private set

    /**
     * Written last, after the maps and position. A reader that sees true through this volatile
     * field also sees those values.
     */
    @Volatile
    var isFinished = false
        private set

    override fun run() {
        try {
            val connection = URL(AppConst.SPEED_TEST_SERVER_LIST_URL).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.inputStream.use { input ->
                val parser = Xml.newPullParser()
                parser.setInput(input, null)
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    // Only opening tags matter; text and end tags are skipped.
                    if (parser.eventType != XmlPullParser.START_TAG) continue
                    if (parser.name == "client") {
                        latSelf = parser.getAttributeValue(null, "lat")?.toDoubleOrNull()
                        lonSelf = parser.getAttributeValue(null, "lon")?.toDoubleOrNull()
                    } else if (parser.name == "server") {
                        // Servers are numbered 0, 1, 2… in document order, and the same number
                        // keys both maps.
                        val number = keyMap.size
                        // A missing url is stored as empty.
                        keyMap[number] = parser.getAttributeValue(null, "url") ?: ""
                        // Missing attributes stay as null entries, so every list has seven items
                        // in this order.
                        valueMap[number] = listOf("lat", "lon", "name", "country", "cc", "sponsor", "host")
                            .map { parser.getAttributeValue(null, it) }
                    }
                }
            }
            isFinished = true
        } catch (e: Exception) {
            SmartersLog.e("GetSpeedTestHandler", "server list not read: $e")
        }
    }

    companion object {
        private const val TIMEOUT_MS = 10000
    }
}
