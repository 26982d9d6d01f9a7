package com.lantavel.merchant;

/**
 * What the Android Gradle plugin would generate from the build's buildConfigField lines; this
 * Maven build has no such step, so it is kept here.
 */
public final class BuildConfig {
    /** Room schema version of AppDatabase (MyApplication.DB_VERSION). */
    public static final int DB_VERSION = 1;
}
