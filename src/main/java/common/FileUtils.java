/*
 * Holds static helpers that work directly on java.io.File. copy walks a directory tree recursively
 * and streams each file in 8 KB chunks; delete walks depth first so that children go before their
 * directory. readText and writeText move a whole file through a byte array in UTF-8. Every stream
 * is opened and closed inside its own call, and no state is shared between calls.
 */
package common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Plain file helpers: text read and write in UTF-8, recursive copy and delete.
 */
public class FileUtils {

    /**
     * Copies a file to dest, or a directory's whole tree into dest (created when missing).
     * Existing files in dest are overwritten; others there are kept.
     */
    public static void copy(File src, File dest) throws IOException {
        // A directory source recurses once per child, so nested folders are recreated level by
        // level under dest.
        if (src.isDirectory()) {
            if (!dest.exists() && !dest.mkdirs()) {
                throw new IOException("Cannot create " + dest);
            }
            File[] children = src.listFiles();
            // listFiles returns null when the directory cannot be listed; the dest directory made
            // above is then left empty.
            if (children == null) {
                return;
            }
            for (File child : children) {
                copy(child, new File(dest, child.getName()));
            }
            return;
        }
        // For a plain file, dest's parent directory must already exist, otherwise FileOutputStream
        // throws.
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The nested try blocks close the output before the input, and each one is closed
                // even when the copy loop throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes the file or directory tree at path; a missing path is ignored.
     */
    public static void delete(String path) {
        deleteFile(new File(path));
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory; the boolean
     * results are ignored, so anything that cannot be deleted is left in place without an error.
     */
    private static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Reads the whole file as UTF-8 text.
     */
    public static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // The bytes are decoded once as a whole, so a multi-byte character split across two 8
            // KB reads still comes out correctly.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Replaces the file's content with the text in UTF-8.
     */
    public static void writeText(File file, String text) throws IOException {
        // FileOutputStream truncates an existing file and creates a missing one; its parent
        // directory must exist.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    /** Same as writeText. */
    public static void writeString(File file, String text) throws IOException {
        writeText(file, text);
    }
}
