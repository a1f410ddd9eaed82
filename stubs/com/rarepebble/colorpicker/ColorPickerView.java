// Stand-in for the rarepebble colorpicker's ColorPickerView: a colour field (hue across; from white
// at the top through the pure hue to black at the bottom) picked by touch, an alpha slider, the hex
// value and a preview swatch; the last three can be hidden.
package com.rarepebble.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Colours are picked from one rectangular field, with hue across and white through the pure hue to
 * black down, unlike the library, which uses a hue and saturation wheel and a separate value
 * slider. The hex readout here is a plain TextView that cannot be typed into, while the library's
 * hex field can be edited. The preview is one plain swatch, while the library's preview shows the
 * original colour beside the new one.
 */
public class ColorPickerView extends LinearLayout {
    private final ObservableColor observableColor = new ObservableColor(Color.GRAY);
    private final ColorField field;
    private final SeekBar alphaBar;
    private final TextView hexView;
    private final View preview;
    private boolean alphaShown = true;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);

        field = new ColorField(context);
        addView(field, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));

        alphaBar = new SeekBar(context);
        alphaBar.setMax(255);
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int color = observableColor.getColor();
                    observableColor.setColor(Color.argb(progress, Color.red(color), Color.green(color), Color.blue(color)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(alphaBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        hexView = new TextView(context);
        hexView.setGravity(Gravity.CENTER);
        addView(hexView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        preview = new View(context);
        addView(preview, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(32)));

        observableColor.addObserver(observable -> showColor());
        showColor();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void showColor() {
        int color = observableColor.getColor();
        alphaBar.setProgress(Color.alpha(color));
        hexView.setText(alphaShown ? String.format("#%08X", color) : String.format("#%06X", color & 0xFFFFFF));
        preview.setBackgroundColor(color);
        field.invalidate();
    }

    public int getColor() {
        return observableColor.getColor();
    }

    public void setCurrentColor(int color) {
        observableColor.setColor(color);
    }

    public void addColorObserver(ColorObserver observer) {
        observableColor.addObserver(observer);
    }

    public void showAlpha(boolean show) {
        alphaShown = show;
        alphaBar.setVisibility(show ? VISIBLE : GONE);
        showColor();
    }

    public void showHex(boolean show) {
        hexView.setVisibility(show ? VISIBLE : GONE);
    }

    public void showPreview(boolean show) {
        preview.setVisibility(show ? VISIBLE : GONE);
    }

    /** Hue across, and down from white through the pure hue (halfway) to black. */
    private class ColorField extends View {
        private final Paint huePaint = new Paint();
        private final Paint shadePaint = new Paint();
        private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ColorField(Context context) {
            super(context);
            markerPaint.setStyle(Paint.Style.STROKE);
            markerPaint.setStrokeWidth(dp(2));
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            int[] hues = new int[7];
            for (int index = 0; index < hues.length; index++) {
                hues[index] = Color.HSVToColor(new float[]{index * 60f % 360f, 1f, 1f});
            }
            hues[6] = hues[0];
            huePaint.setShader(new LinearGradient(0, 0, width, 0, hues, null, Shader.TileMode.CLAMP));
            shadePaint.setShader(new LinearGradient(0, 0, 0, height,
                    new int[]{Color.WHITE, 0x00FFFFFF, 0x00000000, Color.BLACK},
                    new float[]{0f, 0.5f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
            canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
            float[] hsv = new float[3];
            Color.colorToHSV(observableColor.getColor(), hsv);
            float across = hsv[0] / 360f;
            float down = hsv[2] >= 1f ? hsv[1] / 2f : 1f - hsv[2] / 2f;
            markerPaint.setColor(down < 0.35f ? Color.BLACK : Color.WHITE);
            canvas.drawCircle(across * getWidth(), down * getHeight(), dp(8), markerPaint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            getParent().requestDisallowInterceptTouchEvent(true);
            float across = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
            float down = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
            float saturation = down <= 0.5f ? down * 2f : 1f;
            float value = down <= 0.5f ? 1f : (1f - down) * 2f;
            int alpha = Color.alpha(observableColor.getColor());
            observableColor.setColor(Color.HSVToColor(alpha, new float[]{Math.min(across * 360f, 359.9f), saturation, value}));
            return true;
        }
    }
}
