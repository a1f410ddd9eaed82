package app.base;

import b.a.b.r;
import b.a.b.u;

public final class FixedRetryPolicy implements r {
    @Override
    public int b() {
        return 3000;
    }

    @Override
    public int a() {
        return 3;
    }

    @Override
    public void a(u error) {
    }
}
