package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's preferences file (first launch, old user, banner channel) and one editor for it.
 */
public class PreferencesHelper {

    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    public PreferencesHelper(Context context, int id) {
        preferences = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
}
