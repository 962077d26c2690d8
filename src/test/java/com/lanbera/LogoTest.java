/*
 * Exercises the editor's logo pipeline with native graphics so that pixel alpha can be checked. A
 * picture saved to external storage is picked, cropped, shaped and finally cleared again; the path
 * parser and the SVG masks are also tested on their own. Activities that the editor starts for a
 * result are run by finishStarted, which builds the started activity from its intent, optionally
 * performs a UI step on it, and feeds its result back before idling the looper. Every test begins
 * reset and offline.
 */
package com.lanbera;

import static com.lanbera.TestSupport.intro;
import static com.lanbera.TestSupport.openTemplate;
import static com.lanbera.TestSupport.sheet;
import static com.lanbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.bottomsheet.EditBtSheetFragment;
import com.lanbera.bottomsheet.ShapeLogoBtSheetFragment;
import com.lanbera.core.DataStore;
import com.lanbera.lib.customshapeimageview.meg7.widget.SvgImageView;
import com.lanbera.lib.customshapeimageview.svgandroid.PathParser;
import com.lanbera.models.IntroModel;
import com.lanbera.picture_picker.view.ImageSelectorActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * NATIVE graphics mode makes Bitmap, Canvas and Path draw real pixels, which every alpha check
 * depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.offline();
    }

    /**
     * Consumes the next intent the editor started for a result, asserts its target class, and
     * builds that activity from the same intent. It runs the optional step against the activity's
     * decor view, then hands the activity's result code and data back to the editor. Idling
     * afterwards lets the editor finish handling the result, so calls must follow the order in
     * which the editor starts activities.
     */
    private static void finishStarted(DetailActivity detail, Class<? extends Activity> type, View.OnClickListener step) {
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, started.intent).setup().get();
        if (step != null) step.onClick(activity.getWindow().getDecorView());
        shadowOf(detail).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the alpha of the pixel at fractional position x, y; for example, 0.5, 0.5 on a 500x500
     * bitmap reads pixel 250, 250.
     */
    private static int alpha(Bitmap bitmap, float x, float y) {
        return Color.alpha(bitmap.getPixel((int) (bitmap.getWidth() * x), (int) (bitmap.getHeight() * y)));
    }

    @Test
    public void pickCropRoundThenShapeGoesIntoTheIntroAndCanBeRemoved() throws Exception {
        // A solid blue 900x600 PNG is written to DCIM, so the crop to a 500x500 square shows up in
        // the size checks.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        picture.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DetailActivity detail = openTemplate(TestSupport.launch(), "intro_blue");
        detail.findViewById(R.id.im_origin).performClick();
        View editSheet = sheet(detail, EditBtSheetFragment.class).getView();
        ImageView logo = editSheet.findViewById(R.id.im_origin);
        // The shape button stays hidden until a logo exists.
        assertFalse(editSheet.findViewById(R.id.im_ed_logo).isShown());

        logo.performClick();
        finishStarted(detail, ImageSelectorActivity.class, root -> {
            // The picker's content root holds a GridView as its first child; clicking item 0 picks
            // the first picture.
            GridView grid = (GridView) ((android.view.ViewGroup) root.findViewById(android.R.id.content)).getChildAt(0);
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        });
        // The crop screen needs no UI step; its output is read back from introcrop.png in the
        // cache folder.
        finishStarted(detail, UCropActivity.class, null);
        Bitmap cropped = android.graphics.BitmapFactory.decodeFile(new File(detail.getCacheDir(), "introcrop.png").getPath());
        assertEquals(500, cropped.getWidth());
        assertEquals(500, cropped.getHeight());
        // The logo is applied asynchronously. The wait ends once the logo is a 500-wide bitmap
        // whose point at 2%, 2% is fully transparent, showing the round mask is in place, and the
        // centre must still be opaque.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 500
                && alpha(((BitmapDrawable) logo.getDrawable()).getBitmap(), 0.02f, 0.02f) == 0);
        assertEquals(255, alpha(((BitmapDrawable) logo.getDrawable()).getBitmap(), 0.5f, 0.5f));
        assertTrue(editSheet.findViewById(R.id.im_ed_logo).isShown());

        editSheet.findViewById(R.id.im_ed_logo).performClick();
        ShapeLogoBtSheetFragment shapes = sheet(detail, ShapeLogoBtSheetFragment.class);
        RecyclerView grid = shapes.getDialog().findViewById(R.id.rc_view);
        shadowOf(Looper.getMainLooper()).idle();
        // Three shapes are listed; the third is VIP-only and is refused for a non-VIP user,
        // leaving it unselected.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertTrue(grid.getChildAt(2).findViewById(R.id.im_vip).isShown());
        grid.getChildAt(2).performClick();
        assertEquals("This shape is for VIP users", ShadowToast.getTextOfLatestToast());
        assertFalse(DataStore.getInstance().getShapeLogos().get(2).selected);
        // Selecting the second shape marks it in DataStore's shared shape list.
        grid.getChildAt(1).performClick();
        assertTrue(DataStore.getInstance().getShapeLogos().get(1).selected);
        shapes.getDialog().findViewById(R.id.btn_done).performClick();
        editSheet.findViewById(R.id.btn_preview).performClick();

        IntroModel intro = intro(detail);
        // With the second shape chosen, the avatar is transparent at the top middle but opaque at
        // the centre and at a point in the upper left.
        Bitmap heart = intro.getAvartar(detail);
        assertNotNull(heart);
        assertEquals(0, alpha(heart, 0.5f, 0.05f));
        assertEquals(255, alpha(heart, 0.5f, 0.5f));
        assertEquals(255, alpha(heart, 0.25f, 0.2f));
        // The preview is finished once previewVideoPath is no longer empty.
        waitFor(() -> !intro.previewVideoPath.isEmpty());

        detail.findViewById(R.id.im_origin).performClick();
        editSheet = sheet(detail, EditBtSheetFragment.class).getView();
        // Clearing the logo asks for confirmation; afterwards the clear button hides and the intro
        // has no avatar.
        editSheet.findViewById(R.id.im_clean_logo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editSheet.findViewById(R.id.im_clean_logo).isShown());
        editSheet.findViewById(R.id.btn_preview).performClick();
        assertNull(intro.getAvartar(detail));
    }

    /**
     * Parses SVG path data into an Android Path and returns its computed bounds.
     */
    private static RectF bounds(String data) {
        Path path = new Path();
        PathParser.parse(data, path);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void pathDataRepeatsCommandsAndTracksTheCurrentPoint() {
        // h10 10 repeats the command, so two relative moves take x from 0 to 20, and v10 10 takes
        // y to 20. Each s segment is relative to the current point and ends at 40,20 and then
        // 60,20; its second control point, 10,10 further on, reaches y=30, which sets the bottom
        // edge.
        assertEquals(new RectF(0, 0, 60, 30), bounds("M0 0 h10 10 v10 10 s10 10 20 0 10 10 20 0"));
        // The relative arc ends 10 to the right of 10,10, at 20,10; V30 is absolute, so the line
        // drops to y=30. The box therefore spans x 10 to 20 and y 10 to 30.
        assertEquals(new RectF(10, 10, 20, 30), bounds("M10 10 a5 5 0 0 1 10 0 V30"));
    }

    @Test
    public void svgShapesMaskInsideAndNotOutside() throws Exception {
        // Masks are built from the shipped SVG assets: the circle is opaque at the centre and near
        // the top middle, but clear in the corner at 4,4.
        String circle = new String(Files.readAllBytes(Paths.get("src/main/assets/shapes/circle.svg")));
        Bitmap mask = SvgImageView.getBitmap(100, 100, circle);
        assertEquals(255, Color.alpha(mask.getPixel(50, 50)));
        assertEquals(255, Color.alpha(mask.getPixel(50, 2)));
        assertEquals(0, Color.alpha(mask.getPixel(4, 4)));
        String star = new String(Files.readAllBytes(Paths.get("src/main/assets/shapes/star.svg")));
        // A non-square 200x100 mask checks scaling: the star is opaque at the centre and clear
        // near the bottom middle and near the top left.
        Bitmap starMask = SvgImageView.getBitmap(200, 100, star);
        assertEquals(255, Color.alpha(starMask.getPixel(100, 50)));
        assertEquals(0, Color.alpha(starMask.getPixel(100, 97)));
        assertEquals(0, Color.alpha(starMask.getPixel(20, 10)));
    }
}
