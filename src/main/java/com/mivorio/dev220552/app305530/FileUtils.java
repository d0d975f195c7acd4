/*
 * Static helpers for file paths, external storage state and reading a file into memory.
 * openFileStream reads a path through readStream, up to an optional byte limit, and wraps the
 * bytes in a ByteArrayInputStream. IOExceptions from either method leave through rethrow
 * unchanged, so callers receive them without a throws clause.
 */
package com.mivorio.dev220552.app305530;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

    static ByteArrayInputStream openFileStream(String fileUri, final int byteLimit) {
        try {
            if (fileUri != null) {
                // The file is closed before the in-memory copy is returned; a null path gives
                // null.
                try (FileInputStream fis = new FileInputStream(fileUri)) {
                    return new ByteArrayInputStream(readStream(fis, byteLimit));
                }
            } else {
                return null;
            }
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    public static String resolvePath(String folder, String filePath) {
        String path = "";
        if (folder != null) {
            // A file: URL folder is used as is; otherwise the folder is placed under filePath's
            // parent, e.g. "img" with "/a/b.txt" gives "/a/img". A parent found only at index 0,
            // as in "/b.txt", counts as none and yields "", as does a null folder.
            if (isFileUrl(folder)) {
                path = folder;
            } else {
                int separatorIndex = filePath != null ? filePath.lastIndexOf(File.separator) : -1;
                String basePath = (separatorIndex > 0 ? filePath.substring(0, separatorIndex) : "");
                if (basePath != null && basePath.length() > 0) {
                    path = basePath + File.separator + folder;
                }
            }
        }
        return path;
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Readable when storage is mounted either read-write or read-only.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFileUrl(String filePath) {
        if (filePath != null && filePath.length() > 4) {
            // Compares the first five characters case-insensitively, so "FILE:x" matches, and
            // strings shorter than five characters never match.
            return "file:".equalsIgnoreCase(filePath.substring(0, 5));
        } else {
            return false;
        }
    }

    private static byte[] readStream(InputStream is, int byteLimit) {
        try {
            int numRead = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            do {
                // Each read asks for no more than the bytes left under the limit, e.g. a limit of
                // 10000 reads up to 8192 and then up to 1808; a limit of zero or less reads to the
                // end of the stream.
                int read = is.read(buf, 0, byteLimit > 0 ? Math.min(buf.length, byteLimit - numRead) : buf.length);
                if (read == -1) {
                    return baos.toByteArray();
                } else {
                    baos.write(buf, 0, read);
                    numRead += read;
                }
            } while (byteLimit <= 0 || numRead < byteLimit);
            return baos.toByteArray();
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    public static boolean isExternalStorageWritable() {
        // Writable only when fully mounted, not when mounted read-only.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean fileExists(String fileName) {
        boolean exists = false;
        if (fileName != null && fileName.length() > 0) {
            String path = fileName.replaceFirst("file://", "/");
            if (new File(path).exists()) {
                exists = true;
            }
        }
        return exists;
    }

    public static String addTrailingSeparator(final String inputFilename) {
        String path;
        if (inputFilename != null) {
            // Appends the separator unless it is already the last character; null yields the
            // separator alone.
            if (inputFilename.lastIndexOf(File.separatorChar) != inputFilename.length() - 1) {
                path = inputFilename + File.separator;
            } else {
                path = inputFilename;
            }
        } else {
            path = File.separator;
        }
        return path;
    }

    // Passes a checked exception on unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, so this unchecked cast lets the
        // original exception be thrown; the return type allows callers to write throw rethrow(e).
        throw (T) thrown;
    }

}
