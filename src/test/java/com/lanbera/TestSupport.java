/*
 * Helpers shared by the Robolectric tests: they clear static state, cut the network, launch
 * MainActivity from its launcher intent, open a template in the editor and read views and private
 * fields. A test calls reset, then sets the network, then calls launch and openTemplate, in that
 * order. Helpers that read views first idle the main looper, so that posted layout and fragment
 * work has run. waitFor keeps pumping that looper while background work finishes. openTemplate
 * stores the editor's controller in the static editor field, and the server field holds at most
 * one catalogue server across tests.
 */
package com.lanbera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.adapter.TemplateAdapter;
import com.lanbera.core.DataStore;
import com.lanbera.models.IntroModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import catalogue.CatalogueServer;

/**
 * Shared steps of the tests: the catalogue stand-in, the network state, the launcher intent and
 * waiting on the main looper.
 */
final class TestSupport {
    /**
     * Null when no server runs; the port is always CatalogueServer.PORT, so startCatalogue stops
     * any earlier server before binding again.
     */
    private static CatalogueServer server;
    static ActivityController<DetailActivity> editor;

    static void startCatalogue(String folder) throws Exception {
        stopCatalogue();
        server = new CatalogueServer(new File(folder), CatalogueServer.PORT);
        server.start();
    }

    static void stopCatalogue() {
        // With no server running this only clears the field, so calling it twice does no harm.
        if (server != null) server.stop();
        server = null;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo makes getActiveNetworkInfo return null for the rest of the test.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static Intent launcher() {
        // The same intent the home screen would use, so MainActivity starts as it would for a
        // user.
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /**
     * Grants the storage permissions and forgets what an earlier test left in the app's statics:
     * the catalogue store and the once-a-start full-screen ad.
     */
    static void reset() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both fields are private statics and are reached by reflection, so renaming either makes
        // this throw NoSuchFieldException.
        Field instance = DataStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field fullAdShown = BaseActivity.class.getDeclaredField("fullAdShown");
        fullAdShown.setAccessible(true);
        fullAdShown.set(null, false);
    }

    static MainActivity launch() {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
    }

    /**
     * Taps the template in the grid and starts the editor with the intent the grid asked for.
     */
    static DetailActivity openTemplate(MainActivity main, String name) throws Exception {
        // The grid fills later, so this waits until a laid-out card shows the name.
        waitFor(() -> templateNames(main).contains(name));
        templateItem(main, name).performClick();
        // Robolectric doesn't start the next activity itself; this takes the intent MainActivity
        // passed to startActivityForResult, and throws NullPointerException if it started none.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Each call replaces the controller held in editor.
        editor = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        return editor.get();
    }

    static IntroModel intro(DetailActivity activity) throws Exception {
        // The value read here is the activity's live object, not a copy.
        Field intro = DetailActivity.class.getDeclaredField("intro");
        intro.setAccessible(true);
        return (IntroModel) intro.get(activity);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T sheet(DetailActivity activity, Class<T> type) {
        // Idling runs pending fragment transactions, so a sheet opened by a click is already
        // attached.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // isInstance also matches subclasses, and the first match in the manager's list wins.
            if (type.isInstance(fragment)) return (T) fragment;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static View row(RecyclerView list, int textId, String text) {
        // Only rows attached as children are searched, so a row scrolled out of view gives the
        // AssertionError.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (((TextView) item.findViewById(textId)).getText().toString().equals(text)) return item;
        }
        throw new AssertionError("no row " + text);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The limit is 60 s of real time; the condition is checked before any idling, so one that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round runs main-looper tasks due within the next 20 ms of looper time, then
            // sleeps 10 ms of real time so that background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    static RecyclerView templateGrid(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments whose view is null are skipped; the grid is the first rc_list whose
            // adapter is a TemplateAdapter.
            RecyclerView list = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.rc_list);
            if (list != null && list.getAdapter() instanceof TemplateAdapter) return list;
        }
        return null;
    }

    static List<String> templateNames(MainActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView grid = templateGrid(activity);
        // With no grid the list stays empty instead of failing, so waitFor keeps polling until the
        // grid appears.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    static View templateItem(MainActivity activity, String name) {
        RecyclerView grid = templateGrid(activity);
        // Unlike templateNames, this throws NullPointerException when there is no grid.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (((TextView) item.findViewById(R.id.tv_name)).getText().toString().equals(name)) return item;
        }
        throw new AssertionError("no template " + name);
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown needs the view and all its ancestors visible and attached, so a hidden parent
        // still gets walked but adds nothing; texts come in depth-first order.
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
