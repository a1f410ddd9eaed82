package app.util.text.common;

import java.util.List;

/**
 * Text checks of the message list.
 */
public class StringUtil {

    /**
     * True when the text is non-null and has at least one character.
     */
    public static boolean hasContent(String text) {
        return app.common.base.util.StringUtil.isNotEmpty(text);
    }

    /**
     * The web addresses in the text, in order of appearance.
     */
    public static List<String> extractUrls(String text) {
        return app.common.base.util.StringUtil.extractUrls(text);
    }
}
