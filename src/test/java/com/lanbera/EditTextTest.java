/*
 * Drives the text editing sheets of DetailActivity the way a user would. The edit sheet opens the
 * text sheet, whose fields, font list, colour picker and size bar change the first line only when
 * Done is pressed. The tests also cover a server font downloaded on its first tap, sheets
 * surviving activity recreation, a downloaded font matched to the input language, the fallback of
 * size and colour to the template, and FontHelper selecting by name. Each test starts from
 * TestSupport.reset, and the catalogue server is stopped after every test, including tests that
 * never started it.
 */
package com.lanbera;

import static com.lanbera.TestSupport.intro;
import static com.lanbera.TestSupport.openTemplate;
import static com.lanbera.TestSupport.row;
import static com.lanbera.TestSupport.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.bottomsheet.EditBtSheetFragment;
import com.lanbera.bottomsheet.EditTextBtSheetFragment;
import com.lanbera.core.DataStore;
import com.lanbera.helper.FontHelper;
import com.lanbera.models.FontModel;
import com.lanbera.models.IntroModel;
import com.lanbera.models.TextModel;
import com.lanbera.utils.FileAppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EditTextTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        TestSupport.stopCatalogue();
    }

    /**
     * Returns the text sheet's root view; sheet finds the fragment that the click just added.
     */
    private static View openTextSheet(DetailActivity detail, View editSheet) {
        editSheet.findViewById(R.id.im_ed_text).performClick();
        return sheet(detail, EditTextBtSheetFragment.class).getView();
    }

    private static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone reports fromUser false, which ColorPicker ignores, so the listener is
        // called again with true to act as a drag and reach the callback.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void doneKeepsTextFontColourAndSizeCancelDropsThemCleanResets() throws Exception {
        TestSupport.offline();
        DetailActivity detail = openTemplate(TestSupport.launch(), "intro_blue");
        detail.findViewById(R.id.v_text1).performClick();
        View editSheet = sheet(detail, EditBtSheetFragment.class).getView();
        EditText line1 = editSheet.findViewById(R.id.ed_text1);

        View textSheet = openTextSheet(detail, editSheet);
        ((EditText) textSheet.findViewById(R.id.ed_text1)).setText("Hello");
        row(textSheet.findViewById(R.id.rc_font), R.id.tv_font, "DejaVu Serif").performClick();
        textSheet.findViewById(R.id.im_color).performClick();
        // The colour picker lives inside the text sheet and shows only after the colour button is
        // tapped.
        assertTrue(textSheet.findViewById(R.id.rl_color_picker).isShown());
        ((SeekBar) textSheet.findViewById(R.id.green_seekbar)).setProgress(0);
        ((SeekBar) textSheet.findViewById(R.id.blue_seekbar)).setProgress(0);
        // Green and blue were set quietly to 0 first, so this drag reports rgb(255, 0, 0), which
        // equals Color.RED.
        slide(textSheet.findViewById(R.id.red_seekbar), 255);
        // The same helper drives the size bar; 60 becomes a text size of 60 on the first line.
        slide(textSheet.findViewById(R.id.sizeSeekBar), 60);
        textSheet.findViewById(R.id.btn_done).performClick();

        // The sheet's edits reach the edit sheet's first line and the intro only after Done.
        assertEquals("Hello", line1.getText().toString());
        assertEquals(Color.RED, line1.getCurrentTextColor());
        assertEquals(60f, line1.getTextSize(), 0f);
        IntroModel intro = intro(detail);
        assertEquals("DejaVu Serif", intro.fontText1.name);
        assertEquals(Color.RED, intro.getColorText1());

        // A second opening of the text sheet starts a new edit, which Cancel must throw away.
        textSheet = openTextSheet(detail, editSheet);
        ((EditText) textSheet.findViewById(R.id.ed_text1)).setText("Other");
        slide(textSheet.findViewById(R.id.blue_seekbar), 255);
        textSheet.findViewById(R.id.btn_cancel).performClick();
        assertEquals("Hello", line1.getText().toString());
        assertEquals(Color.RED, intro.getColorText1());

        editSheet.findViewById(R.id.im_clean_text).performClick();
        // Clearing asks for confirmation, so the positive button is clicked and the looper run for
        // the reset to take effect.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", line1.getText().toString());
        // After clearing, the line falls back to the template: empty text, white hint and no
        // chosen font.
        assertEquals(Color.WHITE, line1.getCurrentHintTextColor());
        assertEquals(Color.WHITE, intro.getColorText1());
        assertNull(intro.fontText1);
    }

    @Test
    public void aServerFontDownloadsOnItsFirstTapAndIsPicked() throws Exception {
        TestSupport.startCatalogue("stubs/catalogue");
        MainActivity main = TestSupport.launch();
        // The font list fills from the server in the background, so the test waits for all three
        // entries before opening the editor.
        TestSupport.waitFor(() -> DataStore.getInstance().getFonts(main).size() == 3);
        DetailActivity detail = openTemplate(main, "intro_blue");
        detail.findViewById(R.id.ll_ed).performClick();
        View editSheet = sheet(detail, EditBtSheetFragment.class).getView();
        View textSheet = openTextSheet(detail, editSheet);
        RecyclerView fonts = textSheet.findViewById(R.id.rc_font);
        View mono = row(fonts, R.id.tv_font, "DejaVu Sans Mono");
        assertEquals("Tap to download", ((TextView) mono.findViewById(R.id.tv_state)).getText().toString());
        mono.performClick();
        // Index 2 is the third server font, the one that was tapped.
        FontModel font = DataStore.getInstance().getFonts(main).get(2);
        // The flag is set on tap, before the download finishes.
        assertTrue(font.isDownloading);
        TestSupport.waitFor(() -> font.isDownload);
        assertFalse(font.isDownloading);
        assertTrue(font.selected);
        // The link now names the local copy under fontdownload, and more than 100000 bytes shows
        // that a real font file was saved.
        assertEquals(new File(new File(detail.getFilesDir(), "fontdownload"), "DejaVuSansMono.ttf").getPath(), font.link);
        assertTrue(new File(font.link).length() > 100000);
        textSheet.findViewById(R.id.btn_done).performClick();
        assertEquals("DejaVu Sans Mono", intro(detail).fontText1.name);
    }

    @Test
    public void sheetsRestoredWithoutTheirCallerCloseByCancelAndBack() throws Exception {
        TestSupport.offline();
        DetailActivity detail = openTemplate(TestSupport.launch(), "intro_blue");
        detail.findViewById(R.id.ll_ed).performClick();
        openTextSheet(detail, sheet(detail, EditBtSheetFragment.class).getView());
        // recreate destroys the activity and builds a new one whose fragment manager restores both
        // sheets without the object that opened them; back, then Cancel, must still close them.
        DetailActivity restored = TestSupport.editor.recreate().get();
        sheet(restored, EditTextBtSheetFragment.class).getDialog().onBackPressed();
        openTextSheet(restored, sheet(restored, EditBtSheetFragment.class).getView());
        restored = TestSupport.editor.recreate().get();
        sheet(restored, EditTextBtSheetFragment.class).getView().findViewById(R.id.btn_cancel).performClick();
        sheet(restored, EditBtSheetFragment.class).getView().findViewById(R.id.btn_cancel).performClick();
        // Dismissals are posted, so the looper runs before the check that no fragment is left.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(restored.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void aDownloadedFontOfTheInputLanguageStylesTheDefaultText() throws Exception {
        TestSupport.offline();
        // A saved catalogue with one font tagged for country code vi, with its file copied to the
        // path getFontFile gives, so no download is needed.
        String json = "[{\"name\": \"Mono\", \"link\": \"http://127.0.0.1:8765/files/DejaVuSansMono.ttf\", \"countryCode\": \"vi\"}]";
        FileAppUtils.saveFont(json, TestSupport.app());
        // This is the same path the app derives from the saved entry, built through the same
        // FontModel parser.
        File file = FileAppUtils.getFontFile(TestSupport.app(), new FontModel().fromString(json).get(0));
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/catalogue/files/DejaVuSansMono.ttf"), file.toPath());
        Locale locale = Locale.getDefault();
        // The default locale is switched so the vi font matches the input language, and it is
        // restored in finally so later tests keep their own locale.
        Locale.setDefault(new Locale("vi"));
        try {
            DetailActivity detail = openTemplate(TestSupport.launch(), "intro_blue");
            EditText text1 = detail.findViewById(R.id.tv_text);
            // The typeface family is the file name, which proves the downloaded file styles the
            // hint, while the intro still records the template's own default font.
            assertEquals(file.getName(), shadowOf(text1.getTypeface()).getFontDescription().getFamilyName());
            assertEquals("fonts/DejaVuSans-Bold.ttf", intro(detail).textDefault1.defaultFont);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void unsetSizeAndColourFallBackToTheTemplate() {
        IntroModel intro = new IntroModel();
        // The template gives size 40 and colour #FFEB3B; the other arguments stay null.
        intro.textDefault1 = new TextModel(true, 40, null, "fonts/DejaVuSerif.ttf", "#FFEB3B", null, null, null);
        assertEquals(40, intro.getSizeTv1());
        assertEquals(Color.parseColor("#FFEB3B"), intro.getColorText1());
        intro.setSizeTv1(55);
        intro.setColorText1(Color.RED);
        assertEquals(55, intro.getSizeTv1());
        assertEquals(Color.RED, intro.getColorText1());
        // Color.TRANSPARENT is 0 and counts as no colour, so the template colour comes back.
        intro.setColorText1(Color.TRANSPARENT);
        assertEquals(Color.parseColor("#FFEB3B"), intro.getColorText1());
    }

    @Test
    public void fontHelperSelectsByName() throws Exception {
        TestSupport.offline();
        MainActivity main = TestSupport.launch();
        // The sheet layout is inflated alone, with no fragment, so FontHelper can be tested by
        // itself.
        View view = LayoutInflater.from(main).inflate(R.layout.bt_sheet_edit_text, null);
        FontHelper helper = new FontHelper(view, main);
        helper.init();
        List<FontModel> fonts = DataStore.getInstance().getFonts(main);
        // Only the name matches the second list entry and the file differs, so a selection here
        // shows the match is by name.
        FontModel sameName = new FontModel(null, "elsewhere.ttf", "DejaVu Serif", null, null, null, null, null);
        helper.setFontSelected(sameName);
        assertFalse(fonts.get(0).selected);
        assertTrue(fonts.get(1).selected);
        // null clears every selection.
        helper.setFontSelected(null);
        assertFalse(fonts.get(1).selected);
    }
}
