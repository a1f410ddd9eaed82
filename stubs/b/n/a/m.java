// Stand-in for the emoji library's (obfuscated) emoji popup b.n.a.m: a panel at the bottom of the
// window showing the installed emoji by category (one tab per category); a tapped emoji is typed
// into the EditText at its cursor.
package b.n.a;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import b.n.a.a.b_2;
import b.n.a.a.c_2;

public class m {
    public interface EmojiClick {
        void onEmojiClick(b_2 emoji);
    }

    public interface Shown {
        void onShown();
    }

    public interface Dismissed {
        void onDismissed();
    }

    public interface KeyboardClosed {
        void onKeyboardClosed();
    }

    /** Told of every emoji typed. */
    public EmojiClick a;
    /** Told when the panel opens. */
    public Shown a_5;
    /** Told when the panel closes. */
    public Dismissed onEmojiPopupDismissListener;
    /** Told when opening the panel closed the soft keyboard. */
    public KeyboardClosed onSoftKeyboardListener;

    private final View rootView;
    private final EditText editText;
    private final PopupWindow window;
    private final LinearLayout tabs;
    private final int selectedTabColor;
    private b_2[] shown = new b_2[0];

    /**
     * recentEmoji, variantEmoji and pageTransformer are not used by this stand-in (its callers pass
     * null). Zero colours and animation style keep the defaults.
     */
    public m(View rootView, EditText editText, Object recentEmoji, Object variantEmoji,
             int backgroundColor, int iconColor, int dividerColor, int animationStyle,
             Object pageTransformer) {
        this.rootView = rootView;
        this.editText = editText;
        Context context = editText.getContext();
        selectedTabColor = iconColor != 0 ? iconColor : 0x33000000;

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(backgroundColor != 0 ? backgroundColor : Color.rgb(245, 245, 245));

        HorizontalScrollView tabScroller = new HorizontalScrollView(context);
        tabs = new LinearLayout(context);
        tabScroller.addView(tabs);
        panel.addView(tabScroller);

        View divider = new View(context);
        divider.setBackgroundColor(dividerColor != 0 ? dividerColor : 0x1F000000);
        panel.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        GridView grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(dp(context, 48));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return shown.length;
            }

            @Override
            public Object getItem(int position) {
                return shown[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView != null ? (TextView) convertView : emojiText(context);
                cell.setText(shown[position].a_5);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> input(shown[position]));
        panel.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        c_2[] categories = f_2.a.a_8;
        for (int index = 0; index < categories.length; index++) {
            b_2[] emojis = categories[index].a_5();
            TextView tab = emojiText(context);
            tab.setText(emojis.length > 0 ? emojis[0].a_5 : "");
            int position = index;
            tab.setOnClickListener(view -> {
                selectCategory(position);
                adapter.notifyDataSetChanged();
                grid.setSelection(0);
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(dp(context, 56), dp(context, 44)));
        }
        if (categories.length > 0) {
            selectCategory(0);
        }

        window = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 260));
        // Not focusable, so the EditText keeps the focus and its cursor.
        window.setFocusable(false);
        window.setOutsideTouchable(false);
        if (animationStyle != 0) {
            window.setAnimationStyle(animationStyle);
        }
        window.setOnDismissListener(() -> {
            if (onEmojiPopupDismissListener != null) {
                onEmojiPopupDismissListener.onDismissed();
            }
        });
    }

    private void selectCategory(int position) {
        shown = f_2.a.a_8[position].a_5();
        for (int index = 0; index < tabs.getChildCount(); index++) {
            tabs.getChildAt(index).setBackgroundColor(index == position ? selectedTabColor : Color.TRANSPARENT);
        }
    }

    private static TextView emojiText(Context context) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        text.setGravity(Gravity.CENTER);
        text.setMinHeight(dp(context, 48));
        return text;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** Types the emoji at the cursor, replacing any selected text. */
    private void input(b_2 emoji) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            start = end = editText.length();
        }
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji.a_5);
        if (a != null) {
            a.onEmojiClick(emoji);
        }
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public boolean a() {
        return isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }

    public void a_5() {
        dismiss();
    }

    /** Opens the panel in place of the soft keyboard, or closes it when open. */
    public void toggle() {
        if (window.isShowing()) {
            window.dismiss();
            return;
        }
        InputMethodManager keyboard = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0) && onSoftKeyboardListener != null) {
            onSoftKeyboardListener.onKeyboardClosed();
        }
        window.showAtLocation(rootView.getRootView(), Gravity.BOTTOM, 0, 0);
        if (a_5 != null) {
            a_5.onShown();
        }
    }

    public void c() {
        toggle();
    }
}
