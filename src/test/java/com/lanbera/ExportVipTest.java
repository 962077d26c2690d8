/*
 * Drives the editor's export and VIP flows end to end under Robolectric. Each test opens the
 * intro_blue template from a fresh main screen, picks a quality in the export dialog, and checks
 * whether the export screen starts at once, after a full-screen ad, or not at all. The helpers
 * chain together: exportDialog opens the dialog and preselects a choice, waitForExport blocks
 * until ExportActivity is requested with request code 1001, and purchase feeds a successful store
 * purchase straight into the editor's purchase callback. VIP state is checked before and after
 * that purchase, on the editor and on main screens launched afterwards.
 */
package com.lanbera;

import static com.lanbera.TestSupport.intro;
import static com.lanbera.TestSupport.openTemplate;
import static com.lanbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.lanbera.adapter.VideoAdapter;
import com.lanbera.dialog.ExportDialog;
import com.lanbera.utils.FileAppUtils;
import com.lanbera.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ExportVipTest {
    /**
     * Main screen launched for every test; the first test also delivers the editor's result to it
     * under request code 1003.
     */
    private MainActivity main;
    /**
     * Editor opened from main on the intro_blue template; all export and VIP clicks go through it.
     */
    private DetailActivity detail;

    @Before
    public void setUp() throws Exception {
        // Shared test state is reset before anything is launched, so each test starts from the
        // same main screen.
        TestSupport.reset();
        main = TestSupport.launch();
        detail = openTemplate(main, "intro_blue");
        // The intro gets text and a preview path in the cache folder so export has input to work
        // from; only the path is set here.
        intro(detail).text1 = "Hello";
        intro(detail).previewVideoPath = new File(detail.getCacheDir(), "preview.mp4").getPath();
    }

    /**
     * Clicks the editor's export button, takes the dialog it shows as the latest dialog, and
     * checks the radio button with the given id. The caller still has to press the dialog's own
     * export button.
     */
    private ExportDialog exportDialog(int choice) {
        detail.findViewById(R.id.btn_export).performClick();
        ExportDialog dialog = (ExportDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(choice)).setChecked(true);
        return dialog;
    }

    /**
     * Export may start asynchronously, so this polls until the editor has asked for a result. It
     * then consumes that intent and asserts that it targets ExportActivity with request code 1001,
     * the same value later used as the result code.
     */
    private ShadowActivity.IntentForResult waitForExport() throws Exception {
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ExportActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1001, started.requestCode);
        return started;
    }

    /**
     * Simulates the store reporting one purchased vip_forever item by calling the editor's
     * purchase listener directly. It then drains the main looper so any UI updates that the
     * listener posts run before the assertions.
     */
    private void purchase() {
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        try {
            detail.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(
                    "{\"productId\":\"vip_forever\",\"purchaseToken\":\"token\",\"purchaseState\":0}", "signature")));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads BaseActivity's private billingClient field by reflection, showing whether an activity
     * set up a store connection. The field is looked up on BaseActivity itself because
     * getDeclaredField does not search superclasses.
     */
    private static Object billingClient(BaseActivity activity) throws Exception {
        Field field = BaseActivity.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        return field.get(activity);
    }

    @Test
    public void aNormalExportPlaysSharesAndShowsUpInMyVideos() throws Exception {
        // Normal quality goes straight to export, with no ad in between.
        exportDialog(R.id.ra_normal).findViewById(R.id.btn_export).performClick();
        ShadowActivity.IntentForResult started = waitForExport();
        // The export target path travels as ARG_OBJECT and must sit directly inside the app's
        // export folder.
        String path = started.intent.getStringExtra("ARG_OBJECT");
        assertEquals(FileAppUtils.getExportFolder(detail), new File(path).getParentFile());

        // The export activity is built from the very intent the editor sent, so it sees the same
        // path.
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class, started.intent).setup().get();
        export.findViewById(R.id.btn_share).performClick();
        // The started intent wraps the actual send intent in EXTRA_INTENT, as a chooser does, so
        // the type is checked on the inner intent.
        Intent share = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        // Done finishes the export screen with result code 1001.
        export.findViewById(R.id.btn_done).performClick();
        assertEquals(1001, shadowOf(export).getResultCode());
        assertTrue(export.isFinishing());

        // Results are passed back by hand: the editor receives 1001 for request 1001 and finishes
        // with 1001 in turn, then main receives that under its own request code 1003.
        detail.onActivityResult(1001, 1001, null);
        assertTrue(detail.isFinishing());
        assertEquals(1001, shadowOf(detail).getResultCode());
        main.onActivityResult(1003, 1001, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The My videos list is found by adapter type rather than by page index, since every page
        // holds an rc_list.
        RecyclerView videos = null;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            RecyclerView list = page.getView().findViewById(R.id.rc_list);
            if (list.getAdapter() instanceof VideoAdapter) videos = list;
        }
        // After main handles the result, exactly one row must appear, named after the exported
        // file.
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals(new File(path).getName(), ((TextView) TestSupport.row(videos, R.id.tv_name, new File(path).getName())).getText().toString());
    }

    @Test
    public void anHdExportOnlineComesAfterTheRewardedAd() throws Exception {
        ExportDialog dialog = exportDialog(R.id.ra_hd);
        // Without VIP, the HD option's label announces the ad.
        assertEquals("HD (720p), after an ad", ((TextView) dialog.findViewById(R.id.ra_hd)).getText().toString());
        dialog.findViewById(R.id.btn_export).performClick();
        // Idling lets the ad dialog appear.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(ad.getWindow().getDecorView()).contains("Ad"));
        // Nothing may start while the ad is on screen; dismissing it is what lets export go on.
        assertNull(shadowOf(detail).peekNextStartedActivityForResult());
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        waitForExport();
    }

    @Test
    public void anHdExportOfflineIsRefused() throws Exception {
        // Offline, the full HD choice is refused with an alert instead of starting an export.
        TestSupport.offline();
        exportDialog(R.id.ra_full_hd).findViewById(R.id.btn_export).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Check your internet connection and try again.", shadowOf(alert).getMessage().toString());
        // The looper is idled after the alert so any posted start would have run; the null check
        // then proves none did.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(detail).peekNextStartedActivityForResult());
    }

    @Test
    public void buyingRunsTheStoreWhichIsUnreachableHereAndAReportedPurchaseMakesVip() throws Exception {
        // Before the purchase, the VIP button shows and the banner slot holds an AdView.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_vip).getVisibility());
        assertTrue(((RelativeLayout) detail.findViewById(R.id.adMobView)).getChildAt(0) instanceof AdView);
        detail.findViewById(R.id.btn_vip).performClick();
        AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(vip).getMessage().toString().startsWith("No ads"));
        // Accepting the VIP offer tries to reach the store, which fails here, giving the toast and
        // leaving VIP off.
        vip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The store can't be reached", ShadowToast.getTextOfLatestToast());
        assertFalse(BaseActivity.checkVip(detail));

        // Only the reported purchase turns VIP on; the editor then hides the VIP button and banner
        // and shows the VIP badge.
        purchase();
        assertTrue(BaseActivity.checkVip(detail));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_vip).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imageVip).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.adMobView).getVisibility());
        // After the purchase, the HD label drops the ad note and export starts with no ad dialog
        // in between.
        ExportDialog dialog = exportDialog(R.id.ra_hd);
        assertEquals("HD (720p)", ((TextView) dialog.findViewById(R.id.ra_hd)).getText().toString());
        dialog.findViewById(R.id.btn_export).performClick();
        waitForExport();
    }

    /**
     * Counts shown dialogs whose only visible text is exactly "Ad", which is how the full-screen
     * ad appears here. The list keeps every dialog shown so far in the test, so the count is
     * cumulative.
     */
    private static long fullScreenAds() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> TestSupport.texts(d.getWindow().getDecorView()).equals(Collections.singletonList("Ad"))).count();
    }

    @Test
    public void theMainScreenSetsUpPurchasesAndAdsByVipState() throws Exception {
        assertNotNull(billingClient(main));
        assertEquals(PreferenceUtil.STATE_NORMAL, (int) BaseActivity.checkVipState(main));
        // This single ad comes from the main screen launched in setUp, which is also the only one
        // that set up billing.
        assertEquals(1, fullScreenAds());

        MainActivity normal = TestSupport.launch();
        // A second launch in the same test gets no billing client and, as the unchanged count
        // shows, no full-screen ad, but it still shows a banner.
        assertNull(billingClient(normal));
        assertTrue(((RelativeLayout) normal.findViewById(R.id.adMobView)).getChildAt(0) instanceof AdView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fullScreenAds());

        purchase();
        // The purchase is made before reset, and the next launch still behaves as VIP: its banner
        // slot is hidden and empty.
        TestSupport.reset();
        MainActivity vip = TestSupport.launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(billingClient(vip));
        assertEquals(View.GONE, vip.findViewById(R.id.adMobView).getVisibility());
        assertEquals(0, ((RelativeLayout) vip.findViewById(R.id.adMobView)).getChildCount());
        assertEquals(1, fullScreenAds());
    }
}
