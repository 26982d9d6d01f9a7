package com.lantavel.merchant

import com.google.firebase.FirebaseApp
import com.lantavel.merchant.application.MyApplication

/**
 * Robolectric starts no manifest ContentProvider, so FirebaseInitProvider never runs: this does
 * the host's part (FirebaseApp from res/values/firebase.xml) before MyApplication.onCreate uses
 * Crashlytics. Chosen in src/test/resources/robolectric.properties.
 */
class TestApp : MyApplication() {
    override fun onCreate() {
        // Retrofit posts Call.enqueue callbacks to the main thread only on "Dalvik"; elsewhere it
        // runs them on OkHttp's thread, where LoginActivity's dialogs can't be made.
        System.setProperty("java.vm.name", "Dalvik")
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
