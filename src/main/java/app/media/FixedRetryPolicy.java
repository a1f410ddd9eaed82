package app.media;

import b.a.b.r;
import b.a.b.u;

/**
 * All values are constant. a(u) ignores its argument, so nothing changes between calls.
 */
public final class FixedRetryPolicy implements r {
    @Override
    public int b() {
        return 30000;
    }

    @Override
    public int a() {
        return 3;
    }

    @Override
    public void a(u error) {

    }
}
