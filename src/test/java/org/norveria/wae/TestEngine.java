package org.norveria.wae;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.norveria.wae.manager.EngineManager;

/** Test helpers: a new engine for each test's application, and waiting on the main looper. */
public final class TestEngine {

    private TestEngine() {
    }

    /** Drops the engine of an earlier test and gives a new one this test's context. */
    public static EngineManager fresh(Context context) throws Exception {
        // Clearing the singleton by reflection drops the earlier test's context, proxy and pages.
        Field instance = EngineManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return EngineManager.getInstance().setContext(context);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give about ten seconds, plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            // Idling first lets posted messages run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
