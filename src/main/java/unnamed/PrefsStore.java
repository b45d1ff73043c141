package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default shared preferences. init must be called first.
 */
public class PrefsStore {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The stored value for key, or false when none is stored. */
    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }
}
