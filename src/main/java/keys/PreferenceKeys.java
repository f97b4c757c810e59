package keys;

/**
 * Preference keys by number: the same number always gives the same key.
 */
public final class PreferenceKeys {

    public static String keyName(int id) {
        return "key_" + id;
    }
}
