/*
 * Starts a Python stub server as a child process, polls its port until it accepts a connection,
 * and stops it again; idleUntil drains the Robolectric main looper until a condition holds,
 * failing after ten seconds.
 */
package com.welronix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.Socket;
import java.util.function.BooleanSupplier;

/** Starts stubs/server.py for a test, and waits on work that other threads post. */
class StubServer {
    private Process process;

    void start() throws Exception {
        process = new ProcessBuilder("python3", "stubs/server.py").inheritIO().start();
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", 5000)) {
                return;
            } catch (Exception e) {
                // Fails after 100 refused attempts (about ten seconds), or as soon as the process
                // has exited.
                assertTrue("stub server did not start", i < 100 && process.isAlive());
                Thread.sleep(100);
            }
        }
    }

    void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs tasks that other threads posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
