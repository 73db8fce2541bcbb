package com.k4.k4protv.utils

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.random.Random

/**
 * Posts 8 blocks of 256 KiB of random bytes to the test server's upload URL [fileURL], for at most
 * 15 s, each block timed up to the server's answer: [instantUploadRate] so far, [finalUploadRate]
 * at the end (Mbps).
 */
class HttpUploadTest(private val fileURL: String) : Thread() {
    @Volatile
    var instantUploadRate = 0.0
        private set

    @Volatile
    var finalUploadRate = 0.0
        private set

    @Volatile
    var isFinished = false
        private set

    override fun run() {
        // One random block, made before the timer starts, so its making is not timed. Every post
        // sends the same bytes.
        val block = Random.nextBytes(256 * 1024)
        val start = System.nanoTime()
        var bytes = 0L
        try {
            for (i in 1..8) {
                val connection = URL(fileURL).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                connection.setRequestProperty("Content-Type", "application/octet-stream")
                // Sets Content-Length and streams the body instead of buffering it.
                connection.setFixedLengthStreamingMode(block.size)
                connection.outputStream.use { it.write(block) }
                // Reading the answer waits until the server has taken the whole block, so the time
                // covers the upload.
                connection.inputStream.use { it.readBytes() }
                bytes += block.size
                instantUploadRate = mbps(bytes, start)
                // Checked only after a whole block, so the test can run past 15 s by one block.
                if (System.nanoTime() - start > MAX_NANOS) break
            }
        } catch (e: IOException) {
            SmartersLog.e("HttpUploadTest", "upload stopped: $e")
        }
        // Counts only completed blocks.
        finalUploadRate = mbps(bytes, start)
        isFinished = true
    }
}
