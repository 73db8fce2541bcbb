package com.k4.k4protv.activity

import android.util.Xml
import com.k4.k4protv.callback.EPGCallbackOneStream
import com.k4.k4protv.pojo.XMLTVProgrammePojo
import okhttp3.ResponseBody
import org.xmlpull.v1.XmlPullParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The Player API's XMLTV guide into the EPG table: the programmes of the live channels (by their
 * EPG channel id) replace the stored ones. A document that does not parse keeps the stored EPG
 * and gives false; null when no handler.
 */
internal fun ImportDataActivity.loadXMLTV(body: ResponseBody): Boolean? {
    // The channel ids are read before parsing. Without a handler nothing is parsed and the stored
    // EPG stays as it is.
    val channels = liveStreamDBHandlerActivity?.getLiveEPGChannelIDs() ?: return null
    val programmes = ArrayList<XMLTVProgrammePojo>()
    try {
        body.use {
            val parser = Xml.newPullParser()
            parser.setInput(it.byteStream(), null)
            var programme: XMLTVProgrammePojo? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "programme" -> programme = XMLTVProgrammePojo().apply {
                            channel = parser.getAttributeValue(null, "channel")
                            start = parser.getAttributeValue(null, "start")
                            stop = parser.getAttributeValue(null, "stop")
                        }.takeIf { p -> p.channel in channels }
                        "title" -> programme?.title = parser.nextText()
                        "desc" -> programme?.desc = parser.nextText()
                    }
                } else if (parser.eventType == XmlPullParser.END_TAG && parser.name == "programme") {
                    // A programme is added at its closing tag, once its title and desc have been
                    // read.
                    programme?.let { p -> programmes.add(p) }
                    programme = null
                }
            }
        }
    } catch (e: Exception) {
        // This returns before the table is emptied, so a document that fails part-way keeps the
        // stored EPG.
        return false
    }
    // The table is emptied only after the whole document has parsed. An empty result still empties
    // it.
    liveStreamDBHandlerActivity?.makeEmptyEPGWithUserID(userID, loginType)
    return liveStreamDBHandlerActivity?.addEPG(programmes)
}

/** The 1-Stream guide into the EPG table, its unix times stored as XMLTV times. */
internal fun ImportDataActivity.loadEPGOneStream(response: EPGCallbackOneStream): Boolean? {
    val channels = liveStreamDBHandlerActivity?.getLiveEPGChannelIDs() ?: return null
    // Formatting in UTC makes the "Z" offset always "+0000", which matches the times the XMLTV
    // path stores.
    val xmltvTime = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val programmes = response.programmes.orEmpty().filter { it.channelId in channels }.map {
        XMLTVProgrammePojo().apply {
            channel = it.channelId
            // Unix seconds become milliseconds. A missing time is stored as the epoch.
            start = xmltvTime.format(Date((it.start ?: 0L) * 1000))
            stop = xmltvTime.format(Date((it.stop ?: 0L) * 1000))
            title = it.title
            desc = it.description
        }
    }
    // The table is emptied even when no programme matched a channel.
    liveStreamDBHandlerActivity?.makeEmptyEPGWithUserID(userID, loginType)
    return liveStreamDBHandlerActivity?.addEPG(programmes)
}
