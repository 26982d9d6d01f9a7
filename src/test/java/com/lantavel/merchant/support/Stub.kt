package com.lantavel.merchant.support

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.io.File

/**
 * Runs stubs/api_stub.py (the stand-in for the backend API) for the tests and points the app at it
 * through the merchant.api.url setting. ApiRetrofit reads that setting once per JVM, so every
 * restart keeps the first port.
 */
object Stub {
    private var process: Process? = null
    var port = 0
        private set

    init {
        Runtime.getRuntime().addShutdownHook(Thread { stop() })
    }

    /** (Re)starts the stub with stubs/data.json, changed first by [edit] when given: fresh state. */
    fun start(edit: ((JsonObject) -> Unit)? = null) {
        stop()
        var data = File("stubs/data.json")
        if (edit != null) {
            val json = Gson().fromJson(data.readText(), JsonObject::class.java)
            edit(json)
            data = File.createTempFile("stub-data", ".json").apply { deleteOnExit() }
            data.writeText(GsonBuilder().serializeNulls().create().toJson(json))
        }
        val started = ProcessBuilder("python3", "stubs/api_stub.py", "--port", port.toString(), "--data", data.path)
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start()
        val line = started.inputStream.bufferedReader().readLine() ?: error("stub did not start")
        port = line.removePrefix("LISTENING ").trim().toInt()
        process = started
        System.setProperty("merchant.api.url", "http://127.0.0.1:$port/")
    }

    /** Stops the stub: the app's calls then fail to connect. */
    fun stop() {
        process?.let {
            it.destroy()
            it.waitFor()
        }
        process = null
        if (port == 0) {
            // no server yet: still fix the address the app will use
            port = java.net.ServerSocket(0).use { it.localPort }
            System.setProperty("merchant.api.url", "http://127.0.0.1:$port/")
        }
    }
}
