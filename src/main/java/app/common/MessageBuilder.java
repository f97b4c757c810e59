package app.common;

/**
 * Starts a StringBuilder with the given text.
 */
public final class MessageBuilder {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
