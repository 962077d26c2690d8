/*
 * Stand-in for an FFmpeg library for Android, which is not served and would not run under
 * Robolectric: it hands the same arguments to the machine's ffmpeg and returns its exit code.
 */
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    /**
     * Runs the machine's ffmpeg program, whereas mobile-ffmpeg runs ffmpeg in-process.
     */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-hide_banner");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes());
            int rc = process.waitFor();
            if (rc != 0) Log.d("FFmpeg", output);
            return rc;
        } catch (IOException e) {
            Log.d("FFmpeg", "ffmpeg can't run: " + e);
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 255;
        }
    }
}
