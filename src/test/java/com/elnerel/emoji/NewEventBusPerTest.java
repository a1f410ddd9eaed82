package com.elnerel.emoji;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Gives every test a new EventBus, as a new process would. The bus is process-wide, but the main
 * looper is emptied between tests: a worker thread's post whose main-thread message a previous
 * test left queued keeps the bus's main-thread poster busy for good, so it delivers none of the
 * later ones. Robolectric calls this before each test's application is created.
 */
public class NewEventBusPerTest implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
