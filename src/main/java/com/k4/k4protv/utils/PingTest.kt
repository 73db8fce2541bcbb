package com.k4.k4protv.utils

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Pings [host] ("name" or "name:port", port 80 by default) [count] times, 200 ms apart: each round
 * trip is the time a TCP connection takes to open. [instantRtt] is the last one, [avgRtt] the mean
 * of those that answered, in ms (0 when none did).
 */
class PingTest(private val host: String, private val count: Int) : Thread() {
    @Volatile
    var instantRtt = 0.0
        private set

    @Volatile
    var avgRtt = 0.0
        private set

    @Volatile
    var isFinished = false
        private set

    override fun run() {
        // "name:8080" gives port 8080. A missing or non-numeric port falls back to 80.
        val address = InetSocketAddress(host.substringBefore(':'), host.substringAfter(':', "80").toIntOrNull() ?: 80)
        var total = 0.0
        var answered = 0
        for (i in 1..count) {
            try {
                val start = System.nanoTime()
                // Timed until the connection opens, then closed at once.
                Socket().use { it.connect(address, 5000) }
                instantRtt = (System.nanoTime() - start) / 1e6
                total += instantRtt
                // Failed tries do not count in the mean: 20 ms and 40 ms with one failure give 30.
                avgRtt = total / ++answered
            } catch (e: IOException) {
                SmartersLog.e("PingTest", "no answer from $host: $e")
            }
            if (i < count) {
                try {
                    // An interruption only cuts this wait short; the pings go on.
                    sleep(200)
                } catch (e: InterruptedException) {
                }
            }
        }
        isFinished = true
    }
}
