/*
 * Covers the main screen: its tabs, template list, banner and contact dialog, and how the
 * template, font and shape lists are merged from bundled data, a stub catalogue server and the
 * on-disk cache. Each test resets shared state, then goes offline, starts the stub server from a
 * folder, or leaves the server down, and launches MainActivity; list contents are awaited because
 * loading is asynchronous. The server is stopped after every test. Further tests cover download on
 * tap, the back-press review timing and how often the contact dialog appears, driven by stored
 * preference timestamps.
 */
package com.lanbera;

import static com.lanbera.TestSupport.launch;
import static com.lanbera.TestSupport.templateItem;
import static com.lanbera.TestSupport.templateNames;
import static com.lanbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.lanbera.core.DataStore;
import com.lanbera.dialog.ContactDialog;
import com.lanbera.models.FontModel;
import com.lanbera.models.RemoteModel;
import com.lanbera.models.ShapeLogoModel;
import com.lanbera.utils.FileAppUtils;
import com.lanbera.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected order when no server answers but the cached server list adds intro_green and
     * intro_purple: bundled entries first, then cached ones.
     */
    private static final List<String> BUNDLED_THEN_SERVER = Arrays.asList("intro_blue", "intro_red", "intro_green", "intro_purple");

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // Stops any stub server so it cannot answer the next test.
        TestSupport.stopCatalogue();
    }

    /**
     * Reads the stub server's template list, the exact text that should end up cached.
     */
    private static String serverTemplates() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/catalogue/templates.json")));
    }

    /**
     * Names in DataStore's current order, so that merges can be compared as lists.
     */
    private static List<String> fontNames() {
        List<String> names = new ArrayList<>();
        for (FontModel font : DataStore.getInstance().getFonts(TestSupport.app())) names.add(font.name);
        return names;
    }

    private static List<String> shapeNames() {
        List<String> names = new ArrayList<>();
        for (ShapeLogoModel shape : DataStore.getInstance().getShapeLogos()) names.add(shape.name);
        return names;
    }

    /**
     * Counts ContactDialogs shown so far in this test; the count only grows.
     */
    private static long contactDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ContactDialog).count();
    }

    @Test
    public void startsFromTheLauncherOnTemplatesWithBannerAndContact() throws Exception {
        TestSupport.offline();
        MainActivity activity = launch();
        // Offline, only the two bundled templates appear.
        waitFor(() -> templateNames(activity).size() == 2);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("My videos", tabs.getTabAt(0).getText().toString());
        assertEquals("Templates", tabs.getTabAt(1).getText().toString());
        // Page 1, Templates, is selected at start rather than My videos.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(Arrays.asList("intro_blue", "intro_red"), templateNames(activity));
        assertEquals("Want your own template? Contact us", ((TextView) activity.findViewById(R.id.cooperate_intro)).getText().toString());
        assertTrue(((RelativeLayout) activity.findViewById(R.id.adMobView)).getChildAt(0) instanceof AdView);
        // The first launch shows the contact dialog once; the bundled lists hold two fonts and
        // three shapes.
        assertEquals(1, contactDialogs());
        assertEquals(Arrays.asList("DejaVu Sans Bold", "DejaVu Serif"), fontNames());
        assertEquals(Arrays.asList("Circle", "Heart", "Star"), shapeNames());
    }

    @Test
    public void onlineMergesTheCatalogueWithTheBundledListsAndCachesIt() throws Exception {
        TestSupport.startCatalogue("stubs/catalogue");
        MainActivity activity = launch();
        // All three lists grow once the server answers: 4 templates, 3 fonts, 4 shapes.
        waitFor(() -> templateNames(activity).size() == 4 && fontNames().size() == 3 && shapeNames().size() == 4);
        // Online, server templates come before the bundled ones, the reverse of the offline order.
        assertEquals(Arrays.asList("intro_green", "intro_purple", "intro_blue", "intro_red"), templateNames(activity));
        assertTrue(fontNames().contains("DejaVu Sans Mono"));
        assertTrue(shapeNames().containsAll(Arrays.asList("Hexagon", "Circle")));
        // The raw server reply is cached as-is, and font and logo lists are cached too.
        assertEquals(serverTemplates(), FileAppUtils.getRemote(activity));
        assertNotNull(FileAppUtils.getFont(activity));
        assertNotNull(FileAppUtils.getLogo(activity));
    }

    @Test
    public void offlineUsesTheBundledListsThenTheCache() throws Exception {
        // Caching the server list and then going offline makes the cache the only source of the
        // two extra templates.
        FileAppUtils.saveRemote(serverTemplates(), TestSupport.app());
        TestSupport.offline();
        MainActivity activity = launch();
        waitFor(() -> templateNames(activity).size() == 4);
        assertEquals(BUNDLED_THEN_SERVER, templateNames(activity));
    }

    @Test
    public void anEntryWithAFlagThatIsNotABooleanIsSkipped() throws Exception {
        // substring(1) drops the array's opening bracket, so the cached list becomes the server
        // list with one bad entry in front. Only the entry whose introMuted is a number is
        // dropped; the other two still load.
        FileAppUtils.saveRemote("[{\"videoName\": \"bad\", \"introMuted\": 5}," + serverTemplates().substring(1), TestSupport.app());
        // Of the cached shapes, the one with a numeric vip flag is skipped and only Hexagon is
        // appended after the three bundled shapes.
        FileAppUtils.saveLogoShape("[{\"name\": \"Bad\", \"vip\": 5}, {\"name\": \"Hexagon\"}]", TestSupport.app());
        TestSupport.offline();
        MainActivity activity = launch();
        waitFor(() -> templateNames(activity).size() == 4);
        assertEquals(BUNDLED_THEN_SERVER, templateNames(activity));
        assertEquals(Arrays.asList("Circle", "Heart", "Star", "Hexagon"), shapeNames());
    }

    @Test
    public void aServerThatIsDownFallsBackToTheBundledListsAndTheCache() throws Exception {
        FileAppUtils.saveRemote(serverTemplates(), TestSupport.app());
        // No server is started here, so the fetch fails. Templates come from the bundle plus the
        // cache, while fonts and shapes stay at the bundled two and three because nothing was
        // cached for them.
        MainActivity activity = launch();
        waitFor(() -> templateNames(activity).size() == 4 && shapeNames().size() == 3);
        assertEquals(BUNDLED_THEN_SERVER, templateNames(activity));
        assertEquals(2, fontNames().size());
    }

    @Test
    public void anUnsuccessfulReplyFallsBackLikeAFailure() throws Exception {
        // The stub serves a folder without a catalogue, so replies are unsuccessful and the
        // outcome matches a down server: bundled lists only.
        TestSupport.startCatalogue("target/no-catalogue");
        MainActivity activity = launch();
        waitFor(() -> templateNames(activity).size() == 2 && fontNames().size() == 2 && shapeNames().size() == 3);
        assertEquals(Arrays.asList("intro_blue", "intro_red"), templateNames(activity));
    }

    @Test
    public void aServerTemplateDownloadsOnTapThenOpensAndStaysDownloaded() throws Exception {
        TestSupport.startCatalogue("stubs/catalogue");
        MainActivity activity = launch();
        waitFor(() -> templateNames(activity).size() == 4);
        // A server template shows a download prompt until its files exist; one tap downloads demo_
        // and base_ files into the files folder and clears the status.
        TextView status = templateItem(activity, "intro_green").findViewById(R.id.tv_status);
        assertEquals("Tap to download", status.getText().toString());
        templateItem(activity, "intro_green").performClick();
        waitFor(() -> ((TextView) templateItem(activity, "intro_green").findViewById(R.id.tv_status)).getText().length() == 0);
        assertTrue(new File(activity.getFilesDir(), "demo_intro_green").exists());
        assertTrue(new File(activity.getFilesDir(), "base_intro_green").exists());

        // A second tap opens the editor with request code 1003, passing the model as JSON in
        // EXTRA_REMOTE with its base video pointing at the downloaded file.
        templateItem(activity, "intro_green").performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1003, started.requestCode);
        assertEquals(DetailActivity.class.getName(), started.intent.getComponent().getClassName());
        RemoteModel model = new Gson().fromJson(started.intent.getStringExtra("EXTRA_REMOTE"), RemoteModel.class);
        assertEquals(new File(activity.getFilesDir(), "base_intro_green").getPath(), model.downloadedBaseVideo);

        // A fresh launch finds the files and shows no prompt for intro_green, while intro_purple
        // still needs downloading.
        MainActivity next = launch();
        waitFor(() -> templateNames(next).size() == 4);
        assertEquals("", ((TextView) templateItem(next, "intro_green").findViewById(R.id.tv_status)).getText().toString());
        assertEquals("Tap to download", ((TextView) templateItem(next, "intro_purple").findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void backRunsTheReviewOnlyAfter45SecondsAnd10DaysSinceTheLast() throws Exception {
        TestSupport.offline();
        MainActivity quick = launch();
        // This screen has been open for less than 45 seconds, so back finishes without storing
        // ASK_RATE_TIME.
        quick.onBackPressed();
        assertTrue(quick.isFinishing());
        assertEquals(0L, PreferenceUtil.getLongPreference(quick, "ASK_RATE_TIME", 0L));

        MainActivity long1 = launch();
        // Backdating openTime by 46 seconds passes the 45-second threshold, so the review runs and
        // its time is stored.
        long1.openTime = new Date().getTime() - 46 * 1000;
        long1.onBackPressed();
        assertTrue(long1.isFinishing());
        long reviewed = PreferenceUtil.getLongPreference(long1, "ASK_RATE_TIME", 0L);
        assertTrue(reviewed > 0);

        MainActivity long2 = launch();
        // The open time is the same, but the last review was moments ago, inside the 10-day gap,
        // so the stored time is unchanged.
        long2.openTime = new Date().getTime() - 46 * 1000;
        long2.onBackPressed();
        assertTrue(long2.isFinishing());
        assertEquals(reviewed, PreferenceUtil.getLongPreference(long2, "ASK_RATE_TIME", 0L));
    }

    @Test
    public void theContactDialogShowsAtMostOnceInFiveDaysAndNeverAfterDontShowAgain() throws Exception {
        TestSupport.offline();
        launch();
        assertEquals(1, contactDialogs());
        // A second launch within five days adds no dialog.
        launch();
        assertEquals(1, contactDialogs());

        // Setting ASK_NOT_SHOW_AGAIN to five days (5 × 86,400,000 = 432000000 ms) plus one second
        // in the past makes the dialog due again.
        PreferenceUtil.setLongPreference(TestSupport.app(), "ASK_NOT_SHOW_AGAIN", new Date().getTime() - 432000000L - 1000);
        MainActivity activity = launch();
        assertEquals(2, contactDialogs());
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ContactDialog).reduce((a, b) -> b).get();
        ((CheckBox) dialog.findViewById(R.id.cb_not_show)).setChecked(true);
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());

        // Even with the stored time set back to 0, a launch shows nothing, so the don't-show-again
        // choice outlasts the timestamp.
        PreferenceUtil.setLongPreference(TestSupport.app(), "ASK_NOT_SHOW_AGAIN", 0L);
        launch();
        assertEquals(2, contactDialogs());

        // The contact link still opens the dialog on demand, whatever that choice was.
        activity.findViewById(R.id.cooperate_intro).performClick();
        assertEquals(3, contactDialogs());
    }

    @Test
    public void insertRemoteKeepsTheFirstOfEachNameAndTheFontMergeIgnoresCase() throws Exception {
        TestSupport.offline();
        MainActivity activity = launch();
        waitFor(() -> templateNames(activity).size() == 2);
        RemoteModel again = new RemoteModel();
        again.videoName = "intro_blue";
        RemoteModel fresh = new RemoteModel();
        fresh.videoName = "intro_new";
        // insertRemote appends only names not yet listed: the duplicate intro_blue is dropped and
        // intro_new goes to the end.
        activity.insertRemote(Arrays.asList(again, fresh));
        waitFor(() -> templateNames(activity).size() == 3);
        assertEquals(Arrays.asList("intro_blue", "intro_red", "intro_new"), templateNames(activity));

        // The cached font list repeats DejaVu Serif in lower case, so only New Font is added and
        // the bundled spelling is kept.
        FileAppUtils.saveFont("[{\"name\": \"dejavu serif\", \"link\": \"http://127.0.0.1:8765/files/a.ttf\"},"
                + "{\"name\": \"New Font\", \"link\": \"http://127.0.0.1:8765/files/b.ttf\"}]", activity);
        activity.loadFontCache();
        assertEquals(Arrays.asList("DejaVu Sans Bold", "DejaVu Serif", "New Font"), fontNames());
    }
}
