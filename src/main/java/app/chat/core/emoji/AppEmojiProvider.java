package app.chat.core.emoji;

import b.n.a.a.b_2;
import b.n.a.a.c_2;

/**
 * The emoji the app offers, as categories of Unicode emoji. Hand and gesture emoji carry the five
 * skin-tone variants.
 */
public class AppEmojiProvider {

    /**
     * The Fitzpatrick skin-tone modifiers, lightest first (U+1F3FB to U+1F3FF).
     */
    private static final int[] SKIN_TONES = {0x1F3FB, 0x1F3FC, 0x1F3FD, 0x1F3FE, 0x1F3FF};

    private final c_2[] categories;

    public AppEmojiProvider() {
        categories = new c_2[]{
                // Smileys
                new c_2(emoji(0x1F600), emoji(0x1F603), emoji(0x1F604), emoji(0x1F601), emoji(0x1F606),
                        emoji(0x1F605), emoji(0x1F602), emoji(0x1F642), emoji(0x1F609), emoji(0x1F60A),
                        emoji(0x1F60D), emoji(0x1F618), emoji(0x1F61C), emoji(0x1F60E), emoji(0x1F622),
                        emoji(0x1F62D), emoji(0x1F621), emoji(0x1F631), emoji(0x1F634)),
                // Hands and gestures
                new c_2(withSkinTones(0x1F44D), withSkinTones(0x1F44E), withSkinTones(0x1F44B),
                        withSkinTones(0x1F44F), withSkinTones(0x1F64F), withSkinTones(0x1F44C),
                        withSkinTones(0x270C), withSkinTones(0x1F4AA)),
                // Hearts and symbols
                new c_2(emoji(0x2764, 0xFE0F), emoji(0x1F494), emoji(0x1F495), emoji(0x1F4AF), emoji(0x2B50),
                        emoji(0x1F525), emoji(0x1F389), emoji(0x1F3B5)),
                // Animals and nature
                new c_2(emoji(0x1F436), emoji(0x1F431), emoji(0x1F42D), emoji(0x1F43C), emoji(0x1F338),
                        emoji(0x1F31E), emoji(0x1F308)),
                // Food and drink
                new c_2(emoji(0x1F355), emoji(0x1F354), emoji(0x1F35F), emoji(0x1F37A), emoji(0x2615),
                        emoji(0x1F382))
        };
    }

    /**
     * The categories in display order.
     */
    public c_2[] a() {
        return categories;
    }

    private static b_2 emoji(int... codePoints) {
        return new b_2(new String(codePoints, 0, codePoints.length));
    }

    /**
     * The emoji followed by one variant per skin tone, each the base code point plus a modifier.
     */
    private static b_2 withSkinTones(int codePoint) {
        b_2[] variants = new b_2[SKIN_TONES.length];
        for (int i = 0; i < SKIN_TONES.length; i++) {
            variants[i] = emoji(codePoint, SKIN_TONES[i]);
        }
        return new b_2(new String(Character.toChars(codePoint)), variants);
    }
}
