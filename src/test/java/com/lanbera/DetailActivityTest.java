/*
 * Before every test, opens the "intro_blue" template in DetailActivity with no network. The tests
 * check what the editor shows and records: the demo video and its replay button, the default text
 * hints with their colours, sizes and fonts, the sound toggle, the speed spinner, the storage
 * permission request and the quality radios. Most checks read both the views and the IntroModel
 * that TestSupport.intro pulls out of the activity, so each user action is seen to change the
 * screen and the intro together.
 */
package com.lanbera;

import static com.lanbera.TestSupport.intro;
import static com.lanbera.TestSupport.openTemplate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.gson.Gson;
import com.lanbera.bottomsheet.EditBtSheetFragment;
import com.lanbera.custom_view.Player;
import com.lanbera.models.IntroModel;
import com.lanbera.models.RemoteModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private DetailActivity detail;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.offline();
        detail = openTemplate(TestSupport.launch(), "intro_blue");
    }

    /**
     * Shorthand for the current text of a TextView found by id in the opened editor.
     */
    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheDemoPlayingAndTheDefaultTextsInTheirStyle() throws Exception {
        Player player = detail.findViewById(R.id.video_view);
        // The demo is the template's raw resource, played straight from the app package.
        assertEquals("android.resource://com.lanbera/raw/intro_blue", shadowOf(player).getVideoURIString());
        assertTrue(detail.findViewById(R.id.im_replay).isShown());
        // The test clicks replay and then checks isPlaying, so the button must start playback
        // itself.
        detail.findViewById(R.id.im_replay).performClick();
        assertTrue(player.isPlaying());
        EditText text1 = detail.findViewById(R.id.tv_text);
        EditText text2 = detail.findViewById(R.id.tv_text2);
        assertEquals("Your title", text1.getHint().toString());
        assertEquals(Color.WHITE, text1.getCurrentHintTextColor());
        assertEquals(Color.parseColor("#FFEB3B"), text2.getCurrentHintTextColor());
        // getTextSize is in pixels, so these values hold at the default density, where one sp is
        // one pixel.
        assertEquals(40f, text1.getTextSize(), 0f);
        assertEquals(26f, text2.getTextSize(), 0f);
        // A typeface other than the default shows that the template's font file was applied to the
        // hint.
        assertNotEquals(Typeface.DEFAULT, text1.getTypeface());
        AppCompatSpinner spinner = detail.findViewById(R.id.spinner);
        // The spinner holds floats; 1f is the normal speed and is shown with the label "Normal".
        assertEquals(1f, spinner.getSelectedItem());
        assertEquals("Normal", ((TextView) spinner.getSelectedView()).getText().toString());
        IntroModel intro = intro(detail);
        assertEquals("fonts/DejaVuSans-Bold.ttf", intro.textDefault1.defaultFont);
        assertEquals("fonts/DejaVuSerif.ttf", intro.textDefault2.defaultFont);
        assertEquals(1f, intro.speed, 0f);
    }

    @Test
    public void aTemplateWithOneTextOpensWithoutDefaults() throws Exception {
        // Copies the launching intent and trims the template's text list to its first entry, so
        // only the launch data differs.
        Intent intent = new Intent(detail.getIntent());
        RemoteModel model = new Gson().fromJson(intent.getStringExtra("EXTRA_REMOTE"), RemoteModel.class);
        model.text = model.text.subList(0, 1);
        intent.putExtra("EXTRA_REMOTE", new Gson().toJson(model));
        DetailActivity one = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertTrue(one.findViewById(R.id.tv_text).isShown());
        // With one text, the first line still shows, but no default style is recorded for it.
        assertNull(intro(one).textDefault1);
    }

    @Test
    public void muteTogglesTheIconTheLabelAndTheIntro() throws Exception {
        ImageView sound = detail.findViewById(R.id.im_sound);
        detail.findViewById(R.id.ll_sound).performClick();
        assertEquals("Sound off", text(R.id.tv_sound));
        assertEquals(R.drawable.ic_sound_mute, shadowOf(sound.getDrawable()).getCreatedFromResId());
        assertTrue(intro(detail).mute);
        // A second click must undo the first, changing the icon, the label and the flag together.
        detail.findViewById(R.id.ll_sound).performClick();
        assertEquals("Sound on", text(R.id.tv_sound));
        assertEquals(R.drawable.ic_sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
        assertFalse(intro(detail).mute);
    }

    @Test
    public void theSpeedSpinnerRestartsPlaybackAtThePickedSpeed() throws Exception {
        Player player = detail.findViewById(R.id.video_view);
        // Pausing first means isPlaying below can only be true if the speed change restarted the
        // video.
        player.pause();
        ((AppCompatSpinner) detail.findViewById(R.id.spinner)).setSelection(10);
        // The spinner reports a new selection through a posted message, so the looper must run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Item 10 is 1.5x and item 0 is 0.5x in the spinner's list.
        assertEquals("Speed 1.5x", text(R.id.tv_speed));
        assertEquals(1.5f, intro(detail).speed, 0f);
        assertTrue(player.isPlaying());
        ((AppCompatSpinner) detail.findViewById(R.id.spinner)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Speed 0.5x", text(R.id.tv_speed));
    }

    @Test
    public void editingAsksForStorageAndOpensOnceItIsGranted() throws Exception {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(TestSupport.app()).denyPermissions(storage);
        detail.findViewById(R.id.v_text2).performClick();
        // With storage denied, the tap must not open any sheet.
        assertTrue(detail.getSupportFragmentManager().getFragments().isEmpty());
        shadowOf(TestSupport.app()).grantPermissions(storage);
        // The permission result is delivered by hand, since granting on the shadow alone calls no
        // callback.
        detail.onRequestPermissionsResult(3, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestSupport.sheet(detail, EditBtSheetFragment.class);
    }

    @Test
    public void theQualityRadioSetsTheQualityAndBackCloses() throws Exception {
        // quality is private and has no getter, so it is read by reflection; 1 marks highest
        // quality and 0 marks optimal size.
        Field quality = DetailActivity.class.getDeclaredField("quality");
        quality.setAccessible(true);
        ((RadioButton) detail.findViewById(R.id.ra_highestQuality)).setChecked(true);
        assertEquals(1, quality.get(detail));
        ((RadioButton) detail.findViewById(R.id.ra_otimalSize)).setChecked(true);
        assertEquals(0, quality.get(detail));
        detail.findViewById(R.id.btn_back).performClick();
        assertTrue(detail.isFinishing());
    }
}
