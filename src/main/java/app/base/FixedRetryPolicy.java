/*
 * Volley retry policy that always reports a 3000 ms timeout and a retry count of 3; retry() has an
 * empty body, so both values stay fixed.
 */
package app.base;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public final class FixedRetryPolicy implements RetryPolicy {
    @Override
    public int getCurrentTimeout() {
        return 3000;
    }

    @Override
    public int getCurrentRetryCount() {
        return 3;
    }

    @Override
    public void retry(VolleyError error) {
    }
}
