/*
 * Builds the catalogue of wink stickers for a picker. Each WinkSticker pairs a drawable resource
 * with a selection flag that starts false and is changed through setSelected or the public field.
 */
package app.model;

import com.elnerel.emoji.R;

import java.util.ArrayList;
import java.util.List;

public class WinkSticker {

    public boolean isSelected;
    public int drawableRes;

    public WinkSticker(int drawableRes) {
        this.drawableRes = drawableRes;
        this.isSelected = false;
    }

    public static List<WinkSticker> getAll() {
        // Each call builds a new list of sixteen fresh stickers in a fixed order, so selections
        // made in one list don't show in another. Code that looks a sticker up by position relies
        // on this order.
        final List<WinkSticker> stickers = new ArrayList<>();
        stickers.add(new WinkSticker(R.drawable.balao_wink));
        stickers.add(new WinkSticker(R.drawable.wink_nave));
        stickers.add(new WinkSticker(R.drawable.wink_porco));
        stickers.add(new WinkSticker(R.drawable.wink_reverencia));
        stickers.add(new WinkSticker(R.drawable.wink_sapo));
        stickers.add(new WinkSticker(R.drawable.wink_lampada));
        stickers.add(new WinkSticker(R.drawable.wink_quebranddo_tudo));
        stickers.add(new WinkSticker(R.drawable.wink_boca));
        stickers.add(new WinkSticker(R.drawable.wink_p));
        stickers.add(new WinkSticker(R.drawable.wink_menino));
        stickers.add(new WinkSticker(R.drawable.wink_dance));
        stickers.add(new WinkSticker(R.drawable.wink_coracao));
        stickers.add(new WinkSticker(R.drawable.wink_mao));
        stickers.add(new WinkSticker(R.drawable.wink_mulher_rindo));
        stickers.add(new WinkSticker(R.drawable.wink_lado));
        stickers.add(new WinkSticker(R.drawable.wink_fart_guy));
        return stickers;

    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
