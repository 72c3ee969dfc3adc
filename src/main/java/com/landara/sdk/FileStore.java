/*
 * Keeps one process-wide base directory and resolves file names against it by plain string
 * concatenation, adding no separator. The static initializer picks that directory once: the
 * external storage root, or a fallback path built around RecommendManager.getPackageName(). The
 * write, read, exists, delete and getFile helpers all use baseDir + name. copyStream and
 * filesEqual work on streams and File objects given by the caller and do not use baseDir. I/O
 * failures are caught and printed instead of thrown, except in copyStream.
 */
package com.landara.sdk;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public final class FileStore {

    /**
     * Byte table read by decodeString; the static block also passes keyBytes[9] and keyBytes[21]
     * straight in as decodeString arguments.
     */
    private static final byte[] keyBytes = new byte[]{32, 60, -106, 64, 60, -16, -6, 44, -12, 10, -28, -59, 44, -12, 10, -28, -59, 46, -6, -6, -16, 5};
    /**
     * Starts as the external storage root; the static block may replace it, and every path helper
     * reads it at call time.
     */
    private static volatile String baseDir = Environment
            .getExternalStorageDirectory().toString();

    static {
        // mkdirs returns false when the directory already exists, so canWrite decides whether an
        // existing directory is kept; on success only the subdirectory is created and baseDir
        // stays the storage root.
        File sdcard = new File(baseDir + decodeString(13, 0, 7));
        if ((!sdcard.mkdirs())
                && (!sdcard
                .canWrite())) {
            // This runs during class initialization, so RecommendManager.getPackageName() must
            // already work before any FileStore member is first used.
            baseDir = decodeString(keyBytes[9], 0, 0) + RecommendManager.getPackageName() + decodeString(0, 0, keyBytes[21]);
        }
    }

    /**
     * Only builds the path; the file is neither checked nor created.
     */
    public static File getFile(String file) {
        return new File(baseDir + file);
    }

    // Decodes an obfuscated string from the byte table.
    private static String decodeString(int offset, int unused, int lengthDelta) {
        int start = 17 - offset;
        int len = 11 - lengthDelta;
        byte[] bytes = keyBytes;
        byte[] buffer = new byte[len];
        int last = len - 1;
        int i;
        int temp;
        if (bytes == null) {
            i = 0;
            start++;
            temp = last + 47 + 9;
        } else {
            temp = 47;
            i = 0;
        }
        int l = start;
        // Exactly len bytes are written and the table is read len - 1 times; lengthDelta must stay
        // below 11, or the buffer is empty or negative in size and the method throws.
        while (true) {
            buffer[i] = (byte) temp;
            if (i == last) {
                return new String(buffer, 0);
            }
            byte next = bytes[l];
            i++;
            l++;
            temp = next + temp + 9;
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the caller
     * owns both.
     */
    public static void copyStream(FileInputStream source, FileOutputStream dest)
            throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int length = source.read(buffer);
            if (-1 == length) {
                break;
            }
            // Writes only the count actually read, since the last chunk is usually shorter than
            // the buffer.
            dest.write(buffer, 0, length);
        }
    }

    /**
     * Replaces the whole content (append is false) after creating any missing parent directories
     * and the file; errors are printed and swallowed, so the caller cannot tell whether the write
     * happened.
     */
    public static void writeText(String fileName, String text) {
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            File file = new File(baseDir + fileName);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            fw = new FileWriter(file, false);
            bw = new BufferedWriter(fw);
            bw.write(text);
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedWriter also closes fw, so the second close has nothing left to
            // do.
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {
                }
            }
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns false for null or missing files and true for the same object or equal paths, then
     * compares lengths and finally the contents chunk by chunk.
     */
    public static boolean filesEqual(File file1, File file2) {
        if (file1 == null || file2 == null) {
            return false;
        }
        if (!file1.exists() || !file2.exists()) {
            return false;
        }
        if (file1 == file2) {
            return true;
        }

        String path1 = file1.getAbsolutePath();
        String path2 = file2.getAbsolutePath();
        // Absolute paths that differ only in letter case count as the same file, without any
        // content being read.
        if (path1 == null ? path2 == null : path1.equalsIgnoreCase(path2)) {
            return true;
        }

        // Different lengths mean different content, so no stream is opened.
        if (file1.length() != file2.length()) {
            return false;
        }

        FileInputStream fis1 = null;
        FileInputStream fis2 = null;

        try {
            fis1 = new FileInputStream(file1);
            fis2 = new FileInputStream(file2);
            byte[] bs1 = new byte[1024];
            byte[] bs2 = new byte[1024];
            int size1, size2;
            while (true) {
                size1 = fis1.read(bs1);
                size2 = fis2.read(bs2);
                // Requires each pair of reads to return the same count; since the lengths already
                // match, both streams reach -1 on the same round.
                if (size1 != size2) {
                    return false;
                }
                if (size1 == -1 && size2 == -1) {
                    return true;
                }

                if (bs1.length != bs2.length) {
                    return false;
                }

                // Only the first size1 bytes are compared, because the rest of each buffer holds
                // leftovers from an earlier chunk.
                for (int i = 0; i < bs1.length && i < size1; i++) {
                    if (bs1[i] != bs2[i]) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            // Any open or read error counts as not equal.
            return false;
        } finally {
            if (fis1 != null) {
                try {
                    fis1.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fis2 != null) {
                try {
                    fis2.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The boolean result of delete is ignored, so a failed deletion is silent.
     */
    public static void deleteFile(String fileName) {
        File file = new File(baseDir + fileName);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean fileExists(String fileName) {
        return new File(baseDir + fileName).exists();
    }

    /**
     * Returns null when the file does not exist; otherwise the lines are joined with their line
     * breaks removed, so multi-line content comes back as one line.
     */
    public static String readText(String fileName) {
        String text = null;
        if (fileExists(fileName)) {
            FileReader fr = null;
            BufferedReader br = null;
            StringBuilder builder = new StringBuilder();
            try {
                File file = new File(baseDir + fileName);
                fr = new FileReader(file);
                br = new BufferedReader(fr);
                String line;
                while ((line = br.readLine()) != null) {
                    builder.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                    }
                }
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Also reached after a read error, so an existing file can yield a partial or empty
            // string.
            text = builder.toString();
        }
        return text;
    }
}
