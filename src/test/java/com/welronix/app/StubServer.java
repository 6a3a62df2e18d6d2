package com.welronix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/** Starts stubs/server.py for a test, and waits on work that other threads post. */
class StubServer {
    private Process process;

    void start() throws Exception {
        process = new ProcessBuilder("python3", "stubs/server.py").redirectErrorStream(true)
                .redirectOutput(new File("target/stub-server.log")).start();
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", 5000)) {
                return;
            } catch (Exception e) {
                assertTrue("stub server did not start", i < 100 && process.isAlive());
                Thread.sleep(100);
            }
        }
    }

    void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
