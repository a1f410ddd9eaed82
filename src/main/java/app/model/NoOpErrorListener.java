/*
 * Error listener that ignores every failure, shared through one instance, for requests whose
 * outcome doesn't matter.
 */
package app.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class NoOpErrorListener implements Response.ErrorListener {

    static final NoOpErrorListener INSTANCE = new NoOpErrorListener();

    private NoOpErrorListener() { }

    @Override
    public final void onErrorResponse(VolleyError error) { }
}
