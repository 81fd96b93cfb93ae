/*
 * File helpers for the media code: a download folder path, a video cache path, recursive size
 * totals and recursive deletion. Deletion walks children before their parent, so each directory is
 * emptied before it is removed.
 */
package app.media;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class MediaFileUtils {

    /**
     * Read by MediaHttpClient.fetch, where "ru" in any case adds a User-Agent header; empty adds
     * none.
     */
    public static String languageCode = "";


    /**
     * Creates the Download folder if it is missing, but returns the InsMate path beneath it
     * without creating that folder.
     */
    public static File getAppDir() {
        String defaultDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
        File baseDir = new File(defaultDir);

        if (!baseDir.exists()) {
            baseDir.mkdir();
        }

        return new File(baseDir.getAbsolutePath() + "/InsMate");
    }


    public static File getVideoCacheDir(Context context) {
        return new File(context.getExternalFilesDir("Video"), "Cache");
    }

    /**
     * Sums file lengths depth-first: a directory holding files of 10 and 20 bytes gives 30.
     */
    public static long getSize(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            long size = 0;
            File[] children = fileOrDirectory.listFiles();
            // listFiles() returns null when the directory can't be read
            if (children != null) {
                for (File child : children) {
                    size += getSize(child);
                }
            }
            return size;
        }
        return fileOrDirectory.length();
    }

    public static void deleteFile(File file) throws IOException {
        if (!file.exists()) {
            return;
        }

        if (!file.delete()) {
            throw new IOException(String.format("File %s can't be deleted", file.getAbsolutePath()));
        }
    }

    public static void deleteChildren(File file) throws IOException {
        if (!file.exists()) {
            return;
        }

        File[] children = file.listFiles();

        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    /**
     * A missing path takes this branch too; deleteChildren and deleteFile then both return without
     * doing anything.
     */
    public static void deleteRecursively(File directory) throws IOException {
        if (directory.isFile() && directory.exists()) {
            deleteFile(directory);
        } else {
            deleteChildren(directory);
            deleteFile(directory);
        }
    }
}
