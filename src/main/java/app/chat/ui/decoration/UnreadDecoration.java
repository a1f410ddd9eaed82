/*
 * An item decoration that reserves space above one row of a RecyclerView and paints a dark
 * translucent bar there, with a centred label. getItemOffsets pushes the first unread row down to
 * make room, and onDraw paints into that room. Both therefore depend on the same
 * firstUnreadPosition and markerHeight.
 */
package app.chat.ui.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the "N unread" marker above the first unread message. The unread messages are the last
 * unreadCount items of the list, so the first of them sits at itemCount - unreadCount.
 */
public class UnreadDecoration extends RecyclerView.ItemDecoration
{
    public final int unreadCount;
    public final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UnreadDecoration(int unreadCount)
    {
        this.unreadCount = unreadCount;
        background.setColor(Color.argb(200 , 0 , 0 , 0));
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public int firstUnreadPosition(RecyclerView parent)
    {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // Example: 20 items with unreadCount 3 gives 17. An unreadCount of 0 gives itemCount,
        // which is not the position of any row, so no marker appears. A count larger than the list
        // gives a negative value, which also matches no row.
        return adapter == null ? RecyclerView.NO_POSITION : adapter.getItemCount() - unreadCount;
    }

    public String label()
    {
        // The singular form is used only for exactly 1, so a count of 0 reads "0 mensagens não
        // lidas".
        return unreadCount + (unreadCount == 1 ? " mensagem não lida" : " mensagens não lidas");
    }

    public int markerHeight(View view)
    {
        // Converts 32dp to pixels and truncates the result. For example, density 2.75 gives 88.
        return (int) (32 * view.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect , @NonNull View view , @NonNull RecyclerView parent , @NonNull RecyclerView.State state)
    {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position == firstUnreadPosition(parent))
            outRect.top = markerHeight(view);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas , @NonNull RecyclerView parent , @NonNull RecyclerView.State state)
    {
        int first = firstUnreadPosition(parent);
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) != first)
                continue;

            int height = markerHeight(child);
            // The translation is added so the bar follows the row while item animations move it.
            float bottom = child.getTop() + child.getTranslationY();
            float top = bottom - height;
            canvas.drawRect(parent.getPaddingLeft() , top , parent.getWidth() - parent.getPaddingRight() , bottom , background);

            text.setTextSize(height * 0.45f);
            // Centres the text vertically. Ascent is negative, so subtracting half of descent plus
            // ascent moves the baseline down from the bar's middle line.
            float baseline = top + height / 2f - (text.descent() + text.ascent()) / 2f;
            canvas.drawText(label() , parent.getWidth() / 2f , baseline , text);
        }
    }
}
