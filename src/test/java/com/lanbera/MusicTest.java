/*
 * Tests the editor's music sheet. setUp writes a five-second tone into external Music with the
 * ffmpeg command-line tool and registers its length with ShadowMediaPlayer. It then opens the
 * intro_blue editor, taps add music and completes the audio browser, so the sheet holds that
 * track. Tests drive the sheet's play button, seek bar and time picker, apply or cancel, and check
 * what reaches the editor's intro. The slide and pickTime helpers each idle the main looper so the
 * sheet's posted updates show before its text is read.
 */
package com.lanbera;

import static com.lanbera.TestSupport.intro;
import static com.lanbera.TestSupport.openTemplate;
import static com.lanbera.TestSupport.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbera.activity.AudioBrowserActivity;
import com.lanbera.bottomsheet.EditMusicBtSheetFragment;
import com.lanbera.custom_view.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private DetailActivity detail;
    private View sheetView;
    private Uri track;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.offline();
        File file = new File(Environment.getExternalStorageDirectory(), "Music/tone.m4a");
        file.getParentFile().mkdirs();
        // ffmpeg must be on the path; a non-zero exit fails setUp before the app is touched.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=5",
                file.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        track = Uri.fromFile(file);
        // The shadow media player does not read the real file, so the 5000 ms duration is
        // registered for this exact data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.app(), track), new ShadowMediaPlayer.MediaInfo(5000, 0));

        detail = openTemplate(TestSupport.launch(), "intro_blue");
        detail.findViewById(R.id.add_music).performClick();
        sheetView = sheet(detail, EditMusicBtSheetFragment.class).getView();
        // The sheet starts the audio browser with request code 2; the browser is built from that
        // intent and its result is handed back by hand.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        AudioBrowserActivity browser = Robolectric.buildActivity(AudioBrowserActivity.class, started.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking row 0 picks the first track listed.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(detail).receiveResult(started.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) sheetView.findViewById(id)).getText().toString();
    }

    /**
     * Calls the seek bar's listener directly as a user change, since setProgress alone would
     * report fromUser as false.
     */
    private void slide(int progress) {
        SeekBar bar = sheetView.findViewById(R.id.seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the start-time dialog, sets the TimePicker's third NumberPicker, used here as seconds,
     * and confirms.
     */
    private void pickTime(int second) {
        sheetView.findViewById(R.id.ll_set_time).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker timePicker = find(picker.getWindow().getDecorView());
        ((NumberPicker) timePicker.getChildAt(2)).setValue(second);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree for the first TimePicker; it returns null if none is
     * found.
     */
    private static TimePicker find(View view) {
        if (view instanceof TimePicker) return (TimePicker) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TimePicker found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aPickedTrackPlaysFromItsStartAndApplyHandsItToTheEditor() throws Exception {
        assertEquals("tone.m4a", text(R.id.title3));
        assertEquals("00:05", text(R.id.tv_duration));
        ImageButton play = sheetView.findViewById(R.id.im_play);
        // The sheet opens in the playing state, so the button shows pause; each tap toggles it.
        assertEquals(R.drawable.baseline_pause_white_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.baseline_play_arrow_white_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.baseline_pause_white_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Sliding to 2000 ms shows 2 seconds, and picking 3 then overrides it.
        slide(2000);
        assertEquals("2", text(R.id.ed_second));
        pickTime(3);
        assertEquals("3", text(R.id.ed_second));
        // Applying hands the track and a 3000 ms start to the intro, and also mutes the template's
        // own sound.
        sheetView.findViewById(R.id.btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("tone.m4a", ((TextView) detail.findViewById(R.id.tv_music)).getText().toString());
        assertTrue(detail.findViewById(R.id.im_remove_music).isShown());
        assertEquals(track, intro(detail).music);
        assertEquals(3000, intro(detail).timeStartMusic);
        assertTrue(intro(detail).mute);
        assertEquals("Sound off", ((TextView) detail.findViewById(R.id.tv_sound)).getText().toString());
    }

    @Test
    public void theStartStaysBeforeTheEnd() {
        // Sliding to the very end, 5000 ms, shows a start of 4, one second before the end.
        slide(5000);
        assertEquals("4", text(R.id.ed_second));
        // Picking 5 seconds, the end of the track, is refused with a toast and the start stays at
        // 4.
        pickTime(5);
        assertEquals("The start time must be before the end of the track", ShadowToast.getTextOfLatestToast());
        assertEquals("4", text(R.id.ed_second));
        EditMusicBtSheetFragment sheet = sheet(detail, EditMusicBtSheetFragment.class);
        // 3723000 ms is 3723 s = 3600 + 120 + 3, that is 1 h 2 min 3 s.
        assertEquals(1, sheet.getDurationHour(3723000));
        assertEquals(2, sheet.getDurationMin(3723000));
        assertEquals(3, sheet.getDurationSecond(3723000));
    }

    @Test
    public void aSheetRestoredWithoutItsCallerCancels() throws Exception {
        // The recreated editor restores the sheet; its cancel button must still close it and leave
        // no fragments behind.
        DetailActivity restored = TestSupport.editor.recreate().get();
        sheet(restored, EditMusicBtSheetFragment.class).getView().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(restored.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void removingTheMusicAsksThenClearsIt() throws Exception {
        // The track is applied unchanged first, so there is music to remove.
        sheetView.findViewById(R.id.btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.im_remove_music).performClick();
        // Removal needs confirmation; afterwards the music is null and its start is back to 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No music", ((TextView) detail.findViewById(R.id.tv_music)).getText().toString());
        assertFalse(detail.findViewById(R.id.im_remove_music).isShown());
        assertNull(intro(detail).music);
        assertEquals(0, intro(detail).timeStartMusic);
    }
}
