/*
 * Error listener that runs a given Runnable on any failure and ignores the error details.
 */
package app.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class RunnableErrorListener implements Response.ErrorListener {

    private final Runnable runnable;

    RunnableErrorListener(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // A null Runnable turns this into a silent listener.
        if (runnable != null) runnable.run();
    }
}
