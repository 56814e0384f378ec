/*
 * I/O helpers that gzip strings, read whole files or content URIs into byte arrays and write byte
 * arrays to files or URIs. Each method handles the full content in memory in one call and closes
 * its streams when it succeeds. Errors reach the caller as IOException.
 */
package ru.quabenix.financialarchitect.util;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import ru.quabenix.financialarchitect.common.AppLogger;

public class IoUtils {
    public static byte[] gzipCompress(String str) throws IOException {
        // The string length only sets the initial capacity; the buffer grows as needed.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
        // Uses the platform default charset, the same one gzipDecompress reads with.
        gzipOutputStream.write(str.getBytes());
        // Closing the gzip stream writes its trailer, so the bytes must be taken only after close.
        gzipOutputStream.close();
        byte[] result = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return result;
    }

    public static String gzipDecompress(byte[] bytes) throws IOException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream);
        InputStreamReader inputStreamReader = new InputStreamReader(gzipInputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line;
        // readLine drops line terminators, so a compressed "a\nb" comes back as "ab".
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line);
        }
        bufferedReader.close();
        inputStreamReader.close();
        gzipInputStream.close();
        byteArrayInputStream.close();
        return sb.toString();
    }

    public static byte[] readFile(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
        bufferedInputStream.read(bytes, 0, bytes.length);
        bufferedInputStream.close();
        return bytes;
    }

    public static byte[] readUri(Context context, Uri uri) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // 4 * 0x1000 is 4 * 4096 = 16384 bytes per read.
        int bufLen = 4 * 0x1000; // 16Kb
        byte[] buf = new byte[bufLen];
        int readLen;
        // Copies only the readLen bytes actually filled, until read returns -1 at the end of the
        // stream.
        while ((readLen = inputStream.read(buf, 0, bufLen)) != -1)
            outputStream.write(buf, 0, readLen);

        byte[] result = outputStream.toByteArray();
        inputStream.close();
        outputStream.close();
        return result;
    }

    /**
     * Mode "w" writes from the start of the target. Failures are logged and thrown on, as
     * writeFile throws them.
     */
    public static void writeUri(Context context, Uri uri, byte[] content) throws IOException {
        ParcelFileDescriptor descriptor;
        FileOutputStream outputStream;
        try {
            descriptor = context.getContentResolver().openFileDescriptor(uri, "w");
            // The stream writes straight to the descriptor's file and is closed before the
            // descriptor.
            outputStream = new FileOutputStream(descriptor.getFileDescriptor());
            outputStream.write(content);
            outputStream.close();
            descriptor.close();
        } catch (Exception ex) {
            // Java's precise rethrow lets the method still declare only IOException, since that is
            // the only checked exception the try block throws.
            AppLogger.logException(ex);
            throw ex;
        }
    }

    public static void writeFile(File file, byte[] content) throws IOException {
        // Creates the file, or truncates an existing one, then writes all the bytes.
        FileOutputStream outputStream = new FileOutputStream(file);
        outputStream.write(content);
        outputStream.close();
    }
}
