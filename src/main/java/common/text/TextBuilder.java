package common.text;

/**
 * String building helpers.
 */
public class TextBuilder {

    /**
     * A builder that starts with the given text, for chained appends.
     */
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    /**
     * The text followed by the value, for example concat("av", 7) gives "av7".
     */
    public static String concat(String text, Object value) {
        return text + value;
    }
}
