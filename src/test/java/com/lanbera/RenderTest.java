/*
 * Tests how DetailActivity renders an intro video with PreviewExportAsynTask. Each test starts
 * offline from a fresh launch, opens the intro_blue template and takes the activity's own
 * IntroModel. A test then changes that model directly and either reads the argument list from
 * buildArguments or runs the task and measures the file with ffprobe. The checks cover when export
 * is allowed, where exports are written and at what size, what a failed render returns, and how
 * texts, logo, speed, music and mute reach the ffmpeg arguments. The ffprobe checks need ffprobe
 * on the machine's path.
 */
package com.lanbera;

import static com.lanbera.TestSupport.intro;
import static com.lanbera.TestSupport.openTemplate;
import static com.lanbera.TestSupport.sheet;
import static com.lanbera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.lanbera.bottomsheet.EditBtSheetFragment;
import com.lanbera.core.PreviewExportAsynTask;
import com.lanbera.custom_view.Player;
import com.lanbera.models.IntroModel;
import com.lanbera.utils.FileAppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderTest {
    private DetailActivity detail;
    /**
     * Read by reflection, so it is the same object the activity and the task use, and changes made
     * here reach both.
     */
    private IntroModel intro;

    @Before
    public void setUp() throws Exception {
        // Must come before the launch, so that the DataStore singleton and the full-ad flag left
        // by an earlier test don't carry over.
        TestSupport.reset();
        // Set before the launch, so the connectivity manager already reports no active network
        // when the activity starts.
        TestSupport.offline();
        detail = openTemplate(TestSupport.launch(), "intro_blue");
        intro = intro(detail);
    }

    private void addLogo() {
        // The logo is a 200x200 yellow bitmap set straight on the model; avatarOrigin names
        // introcrop.png in the cache dir, but nothing is written to that file here.
        Bitmap logo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        new Canvas(logo).drawColor(Color.YELLOW);
        intro.avatarOrigin = Uri.fromFile(new File(detail.getCacheDir(), "introcrop.png"));
        intro.avartar = logo;
    }

    /**
     * Runs the task on the intro as it stands and returns the path handed to the callback, which
     * the tests below show is a file path, the string ERROR or null.
     */
    private String render() throws Exception {
        // result[1] marks that the callback ran, because result[0] can be null for a failed export
        // and so can't signal completion.
        String[] result = {null, null};
        PreviewExportAsynTask task = new PreviewExportAsynTask(detail);
        task.setCallBack(path -> {
            result[0] = path;
            result[1] = "done";
        });
        task.execute(intro);
        // Pumps the main looper until the callback has run, within waitFor's 60 s limit.
        waitFor(() -> result[1] != null);
        return result[0];
    }

    /**
     * ffprobe's width, height and duration of the video.
     */
    private static String[] probe(String path) throws Exception {
        // With -of csv=p=0:s=x, ffprobe prints the first video stream as WxH on one line and the
        // duration on the next, so the split gives e.g. {"640x360", "2.000000"}.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "csv=p=0:s=x", path).start();
        // Stdout is read to the end before waitFor, so the process can't stall on a full pipe.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        // A non-zero exit, for example on a file that can't be read, fails the test here.
        assertEquals(0, process.waitFor());
        return out.split("\\s+");
    }

    private String graph() throws Exception {
        List<String> args = Arrays.asList(new PreviewExportAsynTask(detail).buildArguments(intro, "out.mp4"));
        // The filter graph is the argument right after -filter_complex; if that flag were absent,
        // indexOf would give -1 and this would return the first argument.
        return args.get(args.indexOf("-filter_complex") + 1);
    }

    private List<String> args() throws Exception {
        return Arrays.asList(new PreviewExportAsynTask(detail).buildArguments(intro, "out.mp4"));
    }

    @Test
    public void exportIsRefusedUntilAPreviewOfTextsAndLogoPlays() throws Exception {
        // Before any preview, the export button only shows this toast.
        detail.findViewById(R.id.btn_export).performClick();
        assertEquals("Edit your intro and preview it first", ShadowToast.getTextOfLatestToast());
        addLogo();
        detail.findViewById(R.id.ll_ed).performClick();
        EditBtSheetFragment edit = sheet(detail, EditBtSheetFragment.class);
        ((android.widget.EditText) edit.getView().findViewById(R.id.ed_text1)).setText("Hello");
        ((android.widget.EditText) edit.getView().findViewById(R.id.tv_text2)).setText("World");
        edit.getView().findViewById(R.id.btn_preview).performClick();
        // Waits until previewVideoPath is non-empty, which marks the end of the preview render.
        waitFor(() -> !intro.previewVideoPath.isEmpty());
        assertEquals(new File(detail.getCacheDir(), "preview.mp4").getPath(), intro.previewVideoPath);
        // The player in the activity must already point at the preview file.
        assertEquals(intro.previewVideoPath, shadowOf((Player) detail.findViewById(R.id.video_view)).getVideoURIString());
        String[] video = probe(intro.previewVideoPath);
        assertEquals("640x360", video[0]);
        // The preview is 640x360 and about 2 s long, within 0.2 s.
        assertEquals(2.0, Double.parseDouble(video[1]), 0.2);
    }

    @Test
    public void anExportRendersAtTheTypesHeightIntoTheExportFolder() throws Exception {
        intro.text1 = "Hello";
        intro.preview = false;
        // With preview off, typeExport 1 and quality 1 are expected to give 720 lines, so 1280x720
        // in the export folder.
        intro.typeExport = 1;
        intro.quality = 1;
        String path = render();
        assertEquals(FileAppUtils.getExportFolder(detail), new File(path).getParentFile());
        assertEquals("1280x720", probe(path)[0]);
    }

    @Test
    public void aFailedRenderGivesErrorForAPreviewAndNullForAnExport() throws Exception {
        intro.text1 = "Hello";
        intro.model.asset = false;
        // A base video outside the assets that doesn't exist makes the render fail.
        intro.model.downloadedBaseVideo = new File(detail.getFilesDir(), "missing.mp4").getPath();
        // A failed preview reports the string ERROR rather than a path.
        assertEquals("ERROR", render());
        intro.preview = false;
        // The same failure in an export gives the callback null.
        assertNull(render());
    }

    @Test
    public void textsTakeTheNoLogoPositionAndTheLogoTheNoTextPosition() throws Exception {
        intro.text1 = "Hello";
        String textOnly = graph();
        // With text1 alone, the text is centred at 35% of the height and shown from 0.2 s to 10 s,
        // with no logo overlay and no text2 file.
        assertTrue(textOnly.contains(":x=(w-text_w)/2:y=h*0.35:enable='between(t,0.2,10)'"));
        assertFalse(textOnly.contains("overlay"));
        assertFalse(textOnly.contains("textfile='" + new File(detail.getCacheDir(), "text2.txt")));

        addLogo();
        String both = graph();
        // With a logo, the text moves down to half height.
        assertTrue(both.contains(":x=(w-text_w)/2:y=h*0.50:"));
        // The logo is scaled to 120x120, centred at 8% from the top, and shown from 0.5 s on.
        assertTrue(both.contains("[1:v]scale=120:120[logo];[0:v][logo]overlay=x=(W-w)/2:y=H*0.08:enable='gte(t,0.5)'"));
        assertTrue(both.contains("fontcolor=0xFFFFFFFF:fontsize=40"));

        intro.text1 = "";
        // With text1 emptied, the logo moves to the centre of the frame.
        assertTrue(graph().contains("overlay=x=(W-w)/2:y=(H-h)/2:enable"));
    }

    @Test
    public void anExportKeepsTheSpeedAPreviewLeavesItToThePlayerMusicReplacesTheSoundAndMuteDropsIt() throws Exception {
        intro.text1 = "Hello";
        // The ? in 0:a? makes ffmpeg map the base video's audio only if it has any.
        assertTrue(args().containsAll(Arrays.asList("-map", "0:a?")));
        intro.speed = 0.5f;
        // A preview at speed 0.5 still comes out at about 2 s, so the speed is not baked into the
        // file.
        assertEquals(2.0, Double.parseDouble(probe(render())[1]), 0.2);
        intro.preview = false;
        // An export slows both streams: setpts=PTS/0.5 doubles the timestamps and atempo=0.5
        // halves the audio tempo, so the 2 s clip becomes about 4 s; scale=-2:480 keeps the aspect
        // ratio with an even width.
        assertTrue(graph().contains(",setpts=PTS/0.5,scale=-2:480[v];[0:a]atempo=0.5[a]"));
        assertEquals(4.0, Double.parseDouble(probe(render())[1]), 0.2);

        intro.music = Uri.fromFile(new File("/music/tone.m4a"));
        intro.timeStartMusic = 2500;
        List<String> music = args();
        // timeStartMusic is in ms: 2500 becomes -ss 2.500 placed before the music's -i, so ffmpeg
        // starts reading that input 2.5 s in.
        assertEquals(Arrays.asList("-ss", "2.500", "-i", "/music/tone.m4a"), music.subList(3, 7));
        // Sound then comes from input 1, the music, and the graph drops atempo.
        assertTrue(music.containsAll(Arrays.asList("-map", "1:a")));
        assertFalse(music.contains("-shortest"));
        assertFalse(graph().contains("atempo"));
        intro.cbCutMusic = true;
        // -shortest, which ends the output with its shortest stream, is added only once cbCutMusic
        // is set.
        assertTrue(args().contains("-shortest"));

        intro.music = null;
        intro.mute = true;
        assertTrue(args().contains("-an"));
        intro.mute = false;
        intro.model.intoMuted = true;
        // Either the intro's mute flag or the template's intoMuted flag removes the sound with
        // -an.
        assertTrue(args().contains("-an"));
    }
}
