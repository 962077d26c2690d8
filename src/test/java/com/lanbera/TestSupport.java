package com.lanbera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import catalogue.CatalogueServer;

/**
 * Shared steps of the tests: the catalogue stand-in, the network state, the launcher intent and
 * waiting on the main looper.
 */
final class TestSupport {
    private static CatalogueServer server;

    static void startCatalogue(String folder) throws Exception {
        stopCatalogue();
        server = new CatalogueServer(new File(folder), CatalogueServer.PORT);
        server.start();
    }

    static void stopCatalogue() {
        if (server != null) server.stop();
        server = null;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
