package com.elnerel.emoji.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view for names and status phrases.
 */
public class TextViewCLM extends AppCompatTextView {

    public TextViewCLM(Context context) {
        super(context);
    }

    public TextViewCLM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewCLM(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the phrase in the current text colour.
     */
    public void setFrase(String frase) {
        setText(frase);
    }

    /**
     * Shows the phrase in the given colour (an ARGB int, so -1 is white).
     */
    public void setFrase(String frase, int color) {
        setText(frase);
        setTextColor(color);
    }
}
