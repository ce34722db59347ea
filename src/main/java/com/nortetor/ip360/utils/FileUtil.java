/*
 * File helpers: a stream copy in 8 KB chunks that DownloadUtils shares, a file copy built on it,
 * and delete and exists checks that return false for null paths.
 */
package com.nortetor.ip360.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /** Copies source to target, creating target's folders; false when it fails. */
    public static Boolean copyFile(File source, File target) {
        if (target.getParentFile() != null) {
            // The mkdirs result is ignored; if the folders cannot be made, opening the output
            // fails and the method returns false.
            target.getParentFile().mkdirs();
        }
        // An existing target is overwritten, and both streams close when the block ends.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Leaves both streams open for the caller to close.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
