/*
 * Static helpers shared by the app's screens: a network check, reading JSON and text from bundled
 * assets, keyboard and text-measuring helpers for views, naming a picked Uri, formatting
 * durations, copying assets, downloading, and listing files by extension. Asset copies and
 * downloads follow one pattern. Bytes go through copy into a sibling ".part" file, which is
 * renamed to the final name only after the write finishes, so these methods never leave a
 * half-written file at the final name. Downloads run on their own thread and report back through a
 * Handler on the main looper.
 */
package com.lanbera.comon;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {
    /**
     * One client is shared by every download, so all calls reuse its connection pool and settings.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    public static boolean isConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns null when the asset is missing or is not a JSON array.
     */
    public static JSONArray loadJSONFromAsset(Context context, String name) {
        // try-with-resources closes the asset stream whether parsing succeeds or throws.
        try (InputStream in = context.getAssets().open(name)) {
            return new JSONArray(readText(in));
        } catch (IOException | JSONException e) {
            Log.d("Utils", "loadJSONFromAsset " + name + ": " + e);
            return null;
        }
    }

    public static String readText(InputStream in) throws IOException {
        // The whole stream is buffered in memory before decoding, so a multi-byte UTF-8 character
        // split across two reads still decodes correctly.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Reads until read returns -1 at end of stream. The stream is not closed here; the caller
        // owns it.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The view supplies the window token, so it must be attached to a window for the call to
        // reach the right window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String inputLanguages() {
        // Only the language code of the default locale, such as "en", without the country.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Width and height in pixels of the field's text, or of its hint when it is empty, in its
     * current typeface and size.
     */
    public static int[] getWidthHeightText(Context context, EditText editText) {
        Paint paint = editText.getPaint();
        // An empty field is measured by its hint. A null hint then gives "" and a width of 0.
        CharSequence text = TextUtils.isEmpty(editText.getText()) ? editText.getHint() : editText.getText();
        String value = text == null ? "" : text.toString();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Ascent is negative, so descent minus ascent is the full line height: ascent -30 and
        // descent 8 give 38. The width is rounded up so it is never short of the text.
        return new int[]{(int) Math.ceil(paint.measureText(value)), metrics.descent - metrics.ascent};
    }

    public static String getFileName(Uri uri, Context context) {
        // Only content Uris are queried. file and other schemes go straight to the last path
        // segment.
        if ("content".equals(uri.getScheme())) {
            // A null cursor is allowed here, because try-with-resources skips closing a null
            // resource.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // A missing DISPLAY_NAME column gives index -1, and an empty cursor skips this
                    // block. Both fall through to the path segment, which can itself be null.
                    if (index >= 0) return cursor.getString(index);
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * 90000 gives "01:30"; an hour or more gives "1:01:30".
     */
    public static String getTimeDisplayFromDuration(int duration) {
        // Milliseconds are truncated, not rounded: 59999 gives 59 seconds and "00:59".
        int seconds = duration / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            // Minutes wrap at 60 only in this branch. Without hours, minutes count up without
            // wrapping.
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Copies the asset into the app's files once and returns the copy's path, or null when the
     * asset can't be read.
     */
    public static String copyFileAssets(Context context, String assetPath, String outName) {
        File out = new File(context.getFilesDir(), outName);
        // An existing copy is reused without checking its content, so later changes to the asset
        // do not reach a copy made earlier.
        if (out.exists()) return out.getPath();
        // Creates subfolders such as "fonts/" in outName before writing into them.
        out.getParentFile().mkdirs();
        File part = new File(out.getPath() + ".part");
        try (InputStream in = context.getAssets().open(assetPath); OutputStream os = new FileOutputStream(part)) {
            copy(in, os);
        } catch (IOException e) {
            Log.d("Utils", "copyFileAssets " + assetPath + ": " + e);
            // Drops the partial file so the next call starts clean.
            part.delete();
            return null;
        }
        // A failed rename returns null and leaves the complete ".part" in place.
        return part.renameTo(out) ? out.getPath() : null;
    }

    public static String copyFileAssetFonts(Context context, String assetPath) {
        if (assetPath == null) return null;
        // Only the asset's file name is kept, so two assets with the same name in different
        // folders share one copy under "fonts/".
        return copyFileAssets(context, assetPath, "fonts/" + new File(assetPath).getName());
    }

    /**
     * The image or audio files below the folder, newest first.
     */
    public static List<File> listFiles(File folder, String... extensions) {
        List<File> found = new ArrayList<>();
        collect(folder, extensions, found);
        // Sorts by modification time descending. Files with equal times keep no particular order.
        Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return found;
    }

    private static void collect(File folder, String[] extensions, List<File> found) {
        // A null folder or one that cannot be listed adds nothing, so the result is an empty list,
        // never null.
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Recurses into every subfolder, so files at any depth are included.
            if (file.isDirectory()) {
                collect(file, extensions, found);
                continue;
            }
            // Only the file name is lowercased. Extensions must therefore be given in lowercase,
            // with the dot, to match: ".MP4" would never match.
            String name = file.getName().toLowerCase(Locale.US);
            for (String extension : extensions) {
                if (name.endsWith(extension)) {
                    found.add(file);
                    // The break stops a file that matches two extensions from being added twice.
                    break;
                }
            }
        }
    }

    public interface DownloadCallBack {
        void onResult(boolean success);
    }

    /**
     * Downloads url into out on a background thread and reports on the main thread. The file
     * appears only once it is complete.
     */
    public static void download(String url, File out, DownloadCallBack callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean success = false;
            // Runs on the worker thread before the request, so the target folder exists before the
            // ".part" file opens.
            out.getParentFile().mkdirs();
            File part = new File(out.getPath() + ".part");
            try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
                // A non-2xx response or a missing body leaves success false, and no file is
                // written.
                if (response.isSuccessful() && response.body() != null) {
                    // The inner try closes the file before the rename, so the renamed file holds
                    // every written byte.
                    try (InputStream in = response.body().byteStream(); OutputStream os = new FileOutputStream(part)) {
                        copy(in, os);
                    }
                    success = part.renameTo(out);
                }
            } catch (IOException | IllegalArgumentException e) {
                Log.d("Utils", "download " + url + ": " + e);
            }
            // Does nothing after a successful rename, because the ".part" no longer exists. After
            // any failure it removes the partial file.
            part.delete();
            // A final copy is needed because the posted lambda can only capture an effectively
            // final variable.
            boolean result = success;
            main.post(() -> callBack.onResult(result));
        }).start();
    }
}
