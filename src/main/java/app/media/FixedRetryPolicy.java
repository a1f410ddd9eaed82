package app.media;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * All values are constant. retry(VolleyError) ignores its argument, so nothing changes between calls.
 */
public final class FixedRetryPolicy implements RetryPolicy {
    @Override
    public int getCurrentTimeout() {
        return 30000;
    }

    @Override
    public int getCurrentRetryCount() {
        return 3;
    }

    @Override
    public void retry(VolleyError error) {

    }
}
