package app.util.text.common;

import java.util.List;

/**
 * Text checks of the message list. Here isEmpty answers the opposite of its name: whether the text
 * has content, which is how the message list reads it.
 */
public class StringUtil {

    /**
     * True when the text is non-null and has at least one character.
     */
    public static boolean isEmpty(String text) {
        return app.common.base.util.StringUtil.isNotEmpty(text);
    }

    /**
     * The web addresses in the text, in order of appearance.
     */
    public static List<String> split(String text) {
        return app.common.base.util.StringUtil.extractUrls(text);
    }
}
