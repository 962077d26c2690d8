/*
 * doInBackground picks the output file and calls buildArguments, runs FFmpeg synchronously on the
 * worker thread, and returns the path. onPostExecute passes that path to the CallBack on the main
 * thread. buildArguments writes "logo.png", "text1.txt" and "text2.txt" into the cache directory
 * and builds one filter graph of overlay, drawtext, setpts and scale. The audio chosen for the
 * output sets the order of inputs and the "-map" options.
 */
package com.lanbera.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.lanbera.models.FontModel;
import com.lanbera.models.IntroModel;
import com.lanbera.models.LogoModel;
import com.lanbera.models.TextModel;
import com.lanbera.utils.FileAppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Renders the template's base video with the intro's texts, logo, speed and sound through
 * FFmpeg. A preview is small and fast, in the cache, at 1x: the editor's player applies the
 * speed; an export goes to the export folder at the chosen height, quality and speed. The result
 * is the output's path; a failure gives "ERROR" for a preview and null for an export.
 */
public class PreviewExportAsynTask extends AsyncTask<IntroModel, Void, String> {
    private static final int PREVIEW_HEIGHT = 360;
    /**
     * Indexed by intro.typeExport, so only values 0 to 2 are valid.
     */
    private static final int[] EXPORT_HEIGHTS = {480, 720, 1080};
    /**
     * Indexed by intro.quality, so only 0 or 1 are valid. In libx264, a lower CRF means higher
     * quality and larger files.
     */
    private static final int[] EXPORT_CRF = {28, 18};
    private final Activity activity;
    /**
     * Optional. Without it, the result is discarded.
     */
    private CallBack callBack;

    public PreviewExportAsynTask(Activity activity) {
        this.activity = activity;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected String doInBackground(IntroModel... intros) {
        IntroModel intro = intros[0];
        // Every preview reuses one cache file, which "-y" overwrites. Export names are timestamped
        // to the second.
        File output = intro.preview ? new File(activity.getCacheDir(), "preview.mp4")
                : new File(FileAppUtils.getExportFolder(activity),
                "intro_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        try {
            // FFmpeg.execute blocks until the render ends and returns FFmpeg's exit code. 0 means
            // success.
            int rc = FFmpeg.execute(buildArguments(intro, output.getPath()));
            Log.d("PreviewExportAsynTask", "ffmpeg exit " + rc + " for " + output);
            // Checks that the file exists as well as the exit code, so a zero exit that wrote
            // nothing still counts as a failure.
            if (rc == 0 && output.exists()) return output.getPath();
        } catch (IOException e) {
            // Thrown by buildArguments when writing the logo or text files fails. FFmpeg then
            // never runs.
            Log.d("PreviewExportAsynTask", "render: " + e);
        }
        return intro.preview ? "ERROR" : null;
    }

    @Override
    protected void onPostExecute(String path) {
        if (callBack != null) callBack.onResult(path);
    }

    /**
     * The FFmpeg arguments for this intro. The template's positions and time windows are FFmpeg
     * expressions and go in as they are: a text takes positionNLG when there is no logo, and the
     * logo takes positionNT when both texts are empty.
     */
    public String[] buildArguments(IntroModel intro, String output) throws IOException {
        // The base video is input 0. The filter labels "[0:v]" and "[0:a]" depend on this order.
        List<String> args = new ArrayList<>(Arrays.asList("-y", "-i", intro.model.getBaseVideo(activity)));
        Bitmap logo = intro.getAvartar(activity);
        boolean hasText1 = !TextUtils.isEmpty(intro.text1);
        boolean hasText2 = !TextUtils.isEmpty(intro.text2);
        StringBuilder graph = new StringBuilder();
        // The logo is written as a PNG and becomes input 1. This is why the music input's index in
        // the "-map" option below becomes 2 when there is a logo.
        if (logo != null) {
            File logoFile = new File(activity.getCacheDir(), "logo.png");
            try (OutputStream out = new FileOutputStream(logoFile)) {
                logo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            args.addAll(Arrays.asList("-i", logoFile.getPath()));
            LogoModel logoModel = intro.model.logo;
            // The size is truncated to whole pixels: 120.7 becomes 120.
            graph.append("[1:v]scale=").append((int) logoModel.size.width).append(':').append((int) logoModel.size.height)
                    .append("[logo];[0:v][logo]overlay=").append(hasText1 || hasText2 ? logoModel.position : logoModel.positionNT);
            // Without startTime, the logo shows for the whole video.
            if (intro.model.startTime != null) {
                graph.append(":enable='gte(t,").append(intro.model.startTime).append(")'");
            }
        } else {
            // A logo-less graph starts with the pass-through "null" filter, because every later
            // step is appended with a leading comma and needs a chain to join.
            graph.append("[0:v]null");
        }
        if (hasText1) {
            appendText(graph, "text1.txt", intro.text1, intro.textDefault1, intro.fontText1, intro.getColorText1(), intro.getSizeTv1(), logo != null);
        }
        if (hasText2) {
            appendText(graph, "text2.txt", intro.text2, intro.textDefault2, intro.fontText2, intro.getColorText2(), intro.getSizeTv2(), logo != null);
        }
        // Previews always render at 1x, so the speed below only changes exports.
        float speed = intro.preview ? 1f : intro.speed;
        if (speed != 1f) {
            // Dividing the timestamps speeds video up: a speed of 2 halves them, so the clip plays
            // in half the time.
            graph.append(",setpts=PTS/").append(speed);
        }
        int height = intro.preview ? PREVIEW_HEIGHT : EXPORT_HEIGHTS[intro.typeExport];
        // "-2" keeps the aspect ratio with an even width, as yuv420p needs: 1920x1080 at 720
        // becomes 1280x720.
        graph.append(",scale=-2:").append(height).append("[v]");

        List<String> audio = new ArrayList<>();
        if (intro.music != null) {
            // "-ss" before "-i" seeks in the music input. Milliseconds become seconds, so 1500
            // gives "1.500".
            args.addAll(Arrays.asList("-ss", String.format(Locale.US, "%.3f", intro.timeStartMusic / 1000f),
                    "-i", intro.music.getPath()));
            // Music replaces the base video's sound entirely.
            audio.addAll(Arrays.asList("-map", (logo != null ? 2 : 1) + ":a"));
            // "-shortest" ends the output with its shortest stream. Previews always use it.
            // Exports use it only when cutting is chosen.
            if (intro.cbCutMusic || intro.preview) audio.add("-shortest");
        } else if (intro.mute || intro.model.intoMuted) {
            audio.add("-an");
        } else if (speed != 1f) {
            // Audio is sped up only when the base sound is kept. This adds a second chain, after
            // ";", labelled "[a]".
            graph.append(";[0:a]atempo=").append(speed).append("[a]");
            audio.addAll(Arrays.asList("-map", "[a]"));
        } else {
            // "?" makes the map optional, so a base video without sound still renders.
            audio.addAll(Arrays.asList("-map", "0:a?"));
        }
        // The filter graph must come before its "[v]" output is mapped.
        args.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[v]"));
        args.addAll(audio);
        // Previews trade quality for speed with "ultrafast" and CRF 30.
        args.addAll(Arrays.asList("-c:v", "libx264", "-preset", intro.preview ? "ultrafast" : "veryfast",
                "-crf", String.valueOf(intro.preview ? 30 : EXPORT_CRF[intro.quality]), "-pix_fmt", "yuv420p",
                "-c:a", "aac", output));
        return args.toArray(new String[0]);
    }

    private void appendText(StringBuilder graph, String name, String text, TextModel textModel, FontModel font,
                            int color, int size, boolean hasLogo) throws IOException {
        // The template's default font is used when none is chosen. If that is null too, no
        // fontfile is given.
        String fontFile = font != null ? font.getLink(activity) : textModel.getDefaultFont(activity);
        File textFile = new File(activity.getCacheDir(), name);
        // The user's text goes through a file, so quotes, colons or commas in it never enter the
        // filter string.
        try (OutputStream out = new FileOutputStream(textFile)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        graph.append(",drawtext=");
        if (fontFile != null) graph.append("fontfile='").append(fontFile).append("':");
        // Android's ARGB int becomes FFmpeg's 0xRRGGBBAA: 0x80FF0000 gives "0xFF000080". The
        // unsigned shift keeps the alpha in the range 0 to 255.
        graph.append("textfile='").append(textFile.getPath()).append("'")
                .append(String.format(Locale.US, ":fontcolor=0x%06X%02X", color & 0xFFFFFF, color >>> 24))
                .append(":fontsize=").append(size);
        // positionNLG applies only when there is no logo. A null position adds no coordinates.
        String position = hasLogo ? textModel.position : textModel.positionNLG;
        if (position != null) graph.append(':').append(position);
        if (textModel.enable != null) graph.append(":enable='").append(textModel.enable).append("'");
    }

    public interface CallBack {
        void onResult(String path);
    }
}
