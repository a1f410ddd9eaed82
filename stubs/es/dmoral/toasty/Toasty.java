// Stand-in for the Toasty library (es.dmoral.toasty): styled toasts; here each kind is a short
// platform Toast with the message, tinted by kind where the toast has a view to tint.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Toast;

public final class Toasty {
    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message) {
        return make(context, message, Color.rgb(211, 47, 47));
    }

    public static Toast error(Context context, int message) {
        return error(context, context.getString(message));
    }

    public static Toast success(Context context, CharSequence message) {
        return make(context, message, Color.rgb(56, 142, 60));
    }

    public static Toast success(Context context, int message) {
        return success(context, context.getString(message));
    }

    public static Toast info(Context context, CharSequence message) {
        return make(context, message, Color.rgb(63, 81, 181));
    }

    public static Toast info(Context context, int message) {
        return info(context, context.getString(message));
    }

    public static Toast warning(Context context, CharSequence message) {
        return make(context, message, Color.rgb(255, 160, 0));
    }

    /**
     * Gives a plain platform toast without Toasty's icon or custom layout; the tint applies only
     * when getView returns a view, which newer Android leaves null for text toasts.
     */
    private static Toast make(Context context, CharSequence message, int color) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null && view.getBackground() != null) {
            view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return toast;
    }
}
