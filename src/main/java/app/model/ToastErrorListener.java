/*
 * Error listener for photo edits. It logs the Volley error's stack trace and shows a short toast
 * with the photo-edit failure message in the given activity.
 */
package app.model;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnerel.emoji.R;

final class ToastErrorListener implements Response.ErrorListener {

    private final Activity activity;

    ToastErrorListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        Toast.makeText(activity, R.string.nao_foi_possivel_editar_foto, Toast.LENGTH_SHORT).show();
    }
}
