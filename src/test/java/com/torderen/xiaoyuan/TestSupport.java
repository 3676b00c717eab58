package com.torderen.xiaoyuan;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import campus.CampusServer;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** What the screens' tests share: the campus server stand-in and waiting for requests. */
public final class TestSupport {

    /** Starts the stand-in (once per JVM) and gives it its seed state again. */
    public static void server() {
        CampusServer.startOnce();
        CampusServer.reset();
    }

    /**
     * Waits for every request task queued so far (they run one after another), then runs what
     * they posted to the UI thread; three rounds, for a result that starts another request.
     */
    public static void drain() throws Exception {
        for (int round = 0; round < 3; round++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
