/*
 * Success listener that discards the response, shared through one instance, paired with
 * NoOpErrorListener.
 */
package app.model;

import com.android.volley.Response;

final class NoOpResponseListener implements Response.Listener<String> {

    static final NoOpResponseListener INSTANCE = new NoOpResponseListener();

    private NoOpResponseListener() { }

    @Override
    public final void onResponse(String response) { }
}
