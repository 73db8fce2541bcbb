package com.k4.k4protv.utils

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads the test server's images ([fileURL] + "random<N>x<N>.jpg", growing) one after another,
 * for at most 15 s, timing the bytes: [instantDownloadRate] so far, [finalDownloadRate] at the end (Mbps).
 */
class DownloadTest(private val fileURL: String) : Thread() {
    @Volatile
    var instantDownloadRate = 0.0
        private set

    @Volatile
    var finalDownloadRate = 0.0
        private set

    @Volatile
    var isFinished = false
        private set

    override fun run() {
        val start = System.nanoTime()
        var bytes = 0L
        val buffer = ByteArray(16384)
        try {
            // Each image is read to its end before the time check, so the test can run past 15 s
            // by one image.
            for (size in listOf(350, 500, 750, 1000)) {
                val connection = URL("${fileURL}random${size}x$size.jpg").openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                connection.inputStream.use { input ->
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        bytes += n
                        // Updated after every buffer, over all time since the start, connection
                        // setup included.
                        instantDownloadRate = mbps(bytes, start)
                    }
                }
                if (System.nanoTime() - start > MAX_NANOS) break
            }
        } catch (e: IOException) {
            SmartersLog.e("DownloadTest", "download stopped: $e")
        }
        // On an error the rate covers the bytes read before it. isFinished is set either way.
        finalDownloadRate = mbps(bytes, start)
        isFinished = true
    }
}

internal const val MAX_NANOS = 15_000_000_000L

/** Megabits per second of [bytes] moved since [startNanos]. */
internal fun mbps(bytes: Long, startNanos: Long): Double =
    bytes * 8 / 1e6 / ((System.nanoTime() - startNanos).coerceAtLeast(1) / 1e9)
