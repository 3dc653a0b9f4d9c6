/*
 * Checks that an exception escaping a background thread leaves exactly one file whose name starts
 * with "crash-" in the app's files directory. That file must hold the exception's class and
 * message, even when the message is not ASCII.
 */
package org.norveria.wae.support.catchbug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.wae.TestEngine;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionLandsInTheFilesDir() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestEngine.fresh(app);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("课表解析失败");
        });
        crashing.start();
        // The uncaught exception is dispatched on the dying thread itself, so once join returns,
        // any crash file has been written.
        crashing.join();
        File[] logs = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
        assertEquals(1, logs.length);
        // The check is on a substring because Throwable.toString yields
        // "java.lang.IllegalStateException: message", which contains the expected text.
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("IllegalStateException: 课表解析失败"));
    }
}
