/*
 * Wraps the private shared-preferences file named preferences and writes the purchased flag into
 * it; every getInstance call builds a new wrapper over that same file.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context) {
        return new Preferences(context);
    }

    public void setPurchased(boolean purchased) {
        // apply updates the in-memory value at once and writes to disk later, so a reader in the
        // same process sees the flag immediately.
        preferences.edit().putBoolean("purchased", purchased).apply();
    }
}
