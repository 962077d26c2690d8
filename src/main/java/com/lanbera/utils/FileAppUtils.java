/*
 * Stores three JSON texts under fixed names in the app's internal files folder, each with a save
 * and a get that go through save and read. It also builds the paths for exported videos and
 * downloaded fonts. A save overwrites the whole file, and a get returns the last saved text or
 * null.
 */
package com.lanbera.utils;

import android.content.Context;
import android.util.Log;

import com.lanbera.comon.Utils;
import com.lanbera.models.FontModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The catalogue lists as the server sent them, kept in the app's files for offline starts.
 */
public class FileAppUtils {
    private static final String REMOTE = "remote.json";
    private static final String FONT = "font.json";
    private static final String LOGO = "logo.json";

    public static boolean saveRemote(String json, Context context) {
        return save(context, REMOTE, json);
    }

    public static String getRemote(Context context) {
        return read(context, REMOTE);
    }

    public static boolean saveFont(String json, Context context) {
        return save(context, FONT, json);
    }

    public static String getFont(Context context) {
        return read(context, FONT);
    }

    public static boolean saveLogoShape(String json, Context context) {
        return save(context, LOGO, json);
    }

    public static String getLogo(Context context) {
        return read(context, LOGO);
    }

    /**
     * Where exported videos go; the "My videos" page lists this folder.
     */
    public static File getExportFolder(Context context) {
        // getExternalFilesDir points into app-specific external storage; mkdirs makes the folder
        // on first use and does nothing when it already exists.
        File folder = new File(context.getExternalFilesDir(null), "export");
        folder.mkdirs();
        return folder;
    }

    /**
     * Where a server font is downloaded to, named after its link.
     */
    public static File getFontFile(Context context, FontModel font) {
        // Only the path is built; the fontdownload folder is not created here and must exist
        // before the file is written.
        return new File(new File(context.getFilesDir(), "fontdownload"), font.getName());
    }

    /**
     * Failures to open or write the file are logged and reported as false rather than thrown.
     */
    private static boolean save(Context context, String name, String json) {
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.d("FileAppUtils", "save " + name + ": " + e);
            return false;
        }
    }

    private static String read(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        // A file that was never saved and a file that fails to read both give null, so callers
        // cannot tell the two apart.
        if (!file.exists()) return null;
        try (InputStream in = new FileInputStream(file)) {
            return Utils.readText(in);
        } catch (IOException e) {
            Log.d("FileAppUtils", "read " + name + ": " + e);
            return null;
        }
    }
}
