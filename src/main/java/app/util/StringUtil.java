package app.util;

import app.base.FixedRetryPolicy;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.elnerel.emoji.Core.App;

/**
 * Holder of the app's request queue for code that has no queue at hand. The text checks are those
 * of {@link app.common.base.util.StringUtil}.
 */
public class StringUtil extends app.common.base.util.StringUtil {

    private static StringUtil instance;

    public static synchronized StringUtil getInstance() {
        if (instance == null) instance = new StringUtil();
        return instance;
    }

    /**
     * Hands the request to App.requestQueue, the queue that App creates in onCreate.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        App.requestQueue.add(request);
    }

    /**
     * Timeout 3000 ms, 3 retries.
     */
    public static RetryPolicy getRetryPolicy() {
        return new FixedRetryPolicy();
    }
}
