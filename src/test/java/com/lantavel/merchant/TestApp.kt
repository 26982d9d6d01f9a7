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
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
