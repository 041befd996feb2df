/*
 * Packs files into a zip archive and extracts one into a directory, using java.util.zip streams
 * with a 512 KiB buffer. unzip creates the destination as needed and walks each entry. It skips
 * any entry whose canonical path falls outside the destination, and creates directories or
 * overwrites files. It logs failures and rethrows them. zip writes each source as a flat entry
 * named after its last path segment, and the String overload wraps a single path into the array
 * form.
 */
package com.veltemex.eas.android.util;

import android.text.TextUtils;

import com.veltemex.eas.android.diagnostic.EasLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip {

    private static final String TAG = Zip.class.getSimpleName();

    /**
     * 512 * 1024 = 524288 bytes, used both as the stream buffer size and as the copy chunk.
     */
    private static final int BUFFER_SIZE = 512 * 1024;

    /**
     * Unzip a file to the given destination
     * @param zipFileName file to be unzipped
     * @param destination destination file path
     */
    public static void unzip(String zipFileName, String destination) throws IOException {
        try {
            byte data[] = new byte[BUFFER_SIZE];
            // The trailing slash lets entry names be appended directly, e.g. "/out" and "a/b.txt"
            // give "/out/a/b.txt".
            if (!destination.endsWith("/"))
                destination = destination + "/";
            File f = new File(destination);
            if (!f.isDirectory()) {
                f.mkdirs();
            }
            ZipInputStream zipStream = new ZipInputStream(
                  new BufferedInputStream(new FileInputStream(zipFileName), BUFFER_SIZE));
            ZipEntry entry;
            try {
                // The added separator stops a sibling such as "/out2/x" from passing the prefix
                // check against "/out".
                String destinationPath = f.getCanonicalPath() + File.separator;
                while ((entry = zipStream.getNextEntry()) != null) {
                    String targetFileName = destination + entry.getName();
                    File entryFile = new File(targetFileName);
                    // entries must not escape the destination directory
                    if (!entryFile.getCanonicalPath().startsWith(destinationPath)) {
                        EasLogger.w(TAG, "skipping entry outside destination " + entry.getName());
                        continue;
                    }
                    if (entry.isDirectory()) {
                        if (!entryFile.isDirectory())
                            entryFile.mkdirs();
                    } else {
                        File parentFile = entryFile.getParentFile();
                        if (parentFile != null && !parentFile.isDirectory()) {
                            parentFile.mkdirs();
                        }
                        // false truncates an existing file, so extracted entries overwrite earlier
                        // content.
                        FileOutputStream fout = new FileOutputStream(entryFile, false);
                        BufferedOutputStream bufferOut = new BufferedOutputStream(fout, BUFFER_SIZE);
                        try {
                            int count;
                            // ZipInputStream.read returns -1 at the end of the current entry, not
                            // of the whole archive, so this loop copies exactly one entry.
                            while ((count = zipStream.read(data, 0, BUFFER_SIZE)) != -1) {
                                bufferOut.write(data, 0, count);
                            }
                            // Closing the entry positions the stream for the next getNextEntry
                            // call.
                            zipStream.closeEntry();
                            bufferOut.flush();
                        } finally {
                            try {
                                bufferOut.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            } finally {
                zipStream.close();
            }
        } catch (Exception e) {
            EasLogger.e(TAG, "Unzip exception", e);
            throw e;
        }
    }

    /**
     * Zip given file into a zip file
     * @param srcFiles source file path to be compressed
     * @param zipFileName destination zip file path to be compressed to
     * @throws IOException
     */
    public static void zip(String[] srcFiles, String zipFileName) throws IOException {
        // A null or empty array is rejected before the output file is created.
        if (srcFiles == null || srcFiles.length == 0) {
            throw new IllegalArgumentException("Zip.zip(): source file can't be empty.");
        }

        FileOutputStream fos = new FileOutputStream(zipFileName);
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int i = 0; i < srcFiles.length; i++) {
                EasLogger.i(TAG, "zipping " + srcFiles[i]);
                FileInputStream fis = new FileInputStream(srcFiles[i]);
                BufferedInputStream bis = new BufferedInputStream(fis, BUFFER_SIZE);
                try {
                    // Directories in the source path are dropped, e.g. "/data/logs/app.log"
                    // becomes entry "app.log"; two sources with the same file name make
                    // putNextEntry throw ZipException for a duplicate entry.
                    zos.putNextEntry(new ZipEntry(
                          srcFiles[i].substring(srcFiles[i].lastIndexOf("/") + 1)));
                    int count;
                    while ((count = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        zos.write(buffer, 0, count);
                    }
                } finally {
                    try {
                        bis.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // Closing the zip stream writes the central directory; this is skipped when an
            // exception is thrown, and fos is then closed in finally.
            zos.close();
        } finally {
            try {
                fos.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Rejects a null or empty source or target before delegating with a one-element array.
     */
    public static void zip(String srcFiles, String zipFileName) throws IOException {
        if (TextUtils.isEmpty(srcFiles) || TextUtils.isEmpty(zipFileName)) {
            throw new IllegalArgumentException("zip parameter cannot be null or empty.");
        }

        zip(new String[]{srcFiles}, zipFileName);
    }
}
