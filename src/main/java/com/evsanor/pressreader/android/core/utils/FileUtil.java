/*
 * Static helpers for deleting a folder tree, closing without throwing, and reading a whole stream
 * as UTF-8 text that is then closed.
 */
package com.evsanor.pressreader.android.core.utils;

import java.io.Closeable;
import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * Deletes the folder with all it holds.
     */
    public static void deleteDirectory(File dir) {
        // listFiles gives null for a plain file, so a file skips the loop and is deleted directly.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirectory(file);
            }
        }
        // Children go first because a folder with entries can't be deleted; the result is ignored,
        // so a failed delete passes silently.
        dir.delete();
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // A close error is printed and swallowed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoding happens only after every byte is read, so a multi-byte character split
            // between two 8192-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            // Closes the input even when a read throws.
            closeStream(in);
        }
    }
}
