package com.lantavel.merchant.dao.preferences;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

/**
 * Typed access to one SharedPreferences file. Declared in Java so that Kotlin callers can read
 * getEditor() as the property "editor".
 */
public interface IPreferenceDataHelper {

    void putInt(@NonNull String key, int value);

    void putString(@NonNull String key, @Nullable String value);

    void putBoolean(@NonNull String key, boolean value);

    void putLong(@NonNull String key, long value);

    void putFloat(@NonNull String key, float value);

    void putStringSet(@NonNull String key, @NonNull Set<String> stringSet);

    int getInt(@NonNull String key);

    int getInt(@NonNull String key, int defaultValue);

    @Nullable
    String getString(@NonNull String key);

    @Nullable
    String getString(@NonNull String key, @Nullable String defValue);

    boolean getBoolean(@NonNull String key);

    boolean getBoolean(@NonNull String key, boolean defValue);

    long getLong(@NonNull String key);

    long getLong(@NonNull String key, long defValue);

    float getFloat(@NonNull String key);

    float getFloat(@NonNull String key, float defValue);

    @NonNull
    Set<String> getStringSet(@NonNull String key, @NonNull Set<String> defValues);

    /**
     * Nothing is saved until the caller calls apply() or commit() on the editor.
     */
    @NonNull
    SharedPreferences.Editor getEditor();

    void removeAll();
}
