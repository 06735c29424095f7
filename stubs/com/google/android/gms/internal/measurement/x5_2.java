// The DataStore preference-key functions (androidx.datastore.preferences.core's PreferencesKeys:
// stringPreferencesKey, booleanPreferencesKey, intPreferencesKey, longPreferencesKey), which the
// optimizer moved into a Google measurement class of this name; the app's files call them through
// it. Each hands on to the real function.
package com.google.android.gms.internal.measurement;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

public final class x5_2 {
    private x5_2() {
    }

    public static Preferences.Key<String> r(String name) {
        return PreferencesKeys.stringKey(name);
    }

    public static Preferences.Key<Boolean> f(String name) {
        return PreferencesKeys.booleanKey(name);
    }

    public static Preferences.Key<Integer> j(String name) {
        return PreferencesKeys.intKey(name);
    }

    public static Preferences.Key<Long> k(String name) {
        return PreferencesKeys.longKey(name);
    }
}
