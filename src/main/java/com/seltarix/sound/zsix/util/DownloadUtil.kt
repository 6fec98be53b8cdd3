/*
 * Runs each download on a new thread with a blocking OkHttp call. It writes the body to a file
 * named from the caller's name, or from a random name when none is given, and posts the outcome to
 * a main-looper Handler. The OkHttpClient is created lazily, once, and shared by all downloads.
 */
package com.seltarix.sound.zsix.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.seltarix.sound.zsix.App
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Downloads a file with OkHttp into App's download folder, off the main thread, and answers the
 * listener on the main thread.
 */
class DownloadUtil {

    companion object {
        /**
         * The connect timeout is 15 s and the read timeout 60 s. The read timeout applies to each
         * read, so a long but steady download does not time out.
         */
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
        }

        /**
         * Saves to "<download folder>/<name><suffix of the url>", e.g. name "demo" and a url
         * ending in ".mp3" give ".../demo.mp3". A partial file is removed on failure.
         */
        @Suppress("UNUSED_PARAMETER")
        fun downloadFile(context: Context, url: String?, name: String?, listener: DownloadListener) {
            val handler = Handler(Looper.getMainLooper())
            // An empty url also fails through the handler, so fail always arrives asynchronously,
            // as it does in every other case.
            if (url.isNullOrEmpty()) {
                handler.post { listener.fail() }
                return
            }
            thread {
                var target: File? = null
                try {
                    // The query string is cut off before the suffix is taken. For example,
                    // ".../b.mp3?t=1" reaches getSuffix as "b.mp3" and gives ".mp3"; a url with no
                    // dot gives a file with no extension.
                    val fileName = (if (name.isNullOrEmpty()) FileUtils.getRandomFileName() else name) +
                            FileUtils.getSuffix(url.substringBefore('?'))
                    val file = File(App.getContext().downloadPath, fileName)
                    // Set before the request so that the catch below knows which file to delete.
                    target = file
                    val request = Request.Builder().url(url).build()
                    client.newCall(request).execute().use { response ->
                        val body = response.body
                        // A non-success status is turned into an IOException, so it takes the same
                        // fail path as a network error.
                        if (!response.isSuccessful || body == null) {
                            throw java.io.IOException("HTTP " + response.code)
                        }
                        body.byteStream().use { input ->
                            file.outputStream().use { output -> input.copyTo(output) }
                        }
                    }
                    val path = file.absolutePath
                    handler.post { listener.success(path) }
                } catch (e: Exception) {
                    e.printStackTrace()
                    target?.delete()
                    handler.post { listener.fail() }
                }
            }
        }
    }
}
