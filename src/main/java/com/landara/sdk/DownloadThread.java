package com.landara.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches one byte range of the downloader's file into the part stream for its index, making up to
 * three attempts.
 */
final class DownloadThread extends Thread {

    private static final short[] encodedStrings = {122, 110, 63, -128, 1150, 1122, 1112, 1141, 1073, 1142, 1140,
            1120, 1125, 1133, -26319, -1219, 30596, -30907, -10971, 17292, -401, 30906};

    /**
     * Only used to derive the arguments that decode the range header name (10 - 5 = 5).
     */
    private static int seed = 10;

    private final FileDownloader downloader;
    private final int index;
    DefaultHttpClient httpClient = null;
    /**
     * Shared read buffer; shutdownAll sets it to null, so a read after cancellation throws and
     * lands in the catch.
     */
    byte[] buffer = new byte[1024];
    boolean cancelled = false;
    private volatile String url;

    public DownloadThread(FileDownloader downloader, int index) {
        this.downloader = downloader;
        this.index = index;
        this.url = downloader.url;
    }

    /**
     * Builds 10 - length chars. The first is start + 41, and each next adds the table entry
     * starting at index + 4 and subtracts 1127.
     */
    private static String decodeString(int start, int length, int index) {
        int position = index + 4;
        short[] data = encodedStrings;
        int value = start + 41;
        int size = 10 - length;
        char[] chars = new char[size];
        if (data == null) {
            position++;
            value = size + value - 1127;
        }
        int k = 0;
        while (true) {
            int next = k + 1;
            chars[k] = (char) value;
            if (next == size)
                return new String(chars);
            short delta = data[position];
            position++;
            value = delta + value - 1127;
            k = next;
        }
    }

    @Override
    public final void run() {
        // Every attempt rereads the saved position, so bytes already written are not written
        // again.
        for (int retry = 0; retry < 3 && !cancelled && !isInterrupted(); retry++) {
            long position = downloader.getPosition(index);
            long rangeEnd = (Long) ((Map) downloader.rangeMap
                    .get(index))
                    .get(FileDownloader.decodeString(-29473, 10, 39));
            try {
                InputStream inputStream;
                this.httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(this.url);
                // The Range value runs from the current position to the range end. It is only sent
                // while the downloader still treats ranges as supported.
                if (this.downloader.rangeSupported) {
                    int localSz = seed - 5;
                    String strRange = decodeString(41, localSz, localSz);
                    String valueRange = decodeString(57, 4, 0)
                            + position
                            + decodeString(4, 9, 0) + rangeEnd;
                    httpGet.addHeader(strRange, valueRange);
                }
                HttpResponse response = this.httpClient.execute(httpGet);
                // An error answer is not the file's data. A finished part's request is answered
                // 416 and reads nothing, so it is let through.
                if (response.getStatusLine().getStatusCode() >= 400 && position <= rangeEnd) {
                    throw new IOException(FileDownloader.decodeString(0, 4, 108));
                }
                inputStream = response.getEntity().getContent();
                // Without a Range header every attempt gets the body from its first byte, so the
                // bytes already saved are read past.
                for (long skip = this.downloader.rangeSupported ? 0 : position; skip > 0; ) {
                    int skipped = inputStream.read(buffer, 0, (int) Math.min(1024, skip));
                    if (skipped == -1) {
                        break;
                    }
                    skip -= skipped;
                }
                while (position <= rangeEnd // not download finished (the end is inclusive)
                        && !cancelled // and not cancelled
                        && !isInterrupted() // && is not interrupted
                        && this.downloader.error == null // and no error
                        ) {
                    int readBytes;
                    // read may return fewer than 1024 bytes. The copy is sized exactly, so each
                    // chunk written is its own array.
                    readBytes = inputStream.read(buffer, 0, 1024);
                    // The stream ended before the range did: the next attempt goes on from the
                    // saved position.
                    if (readBytes == -1) {
                        throw new IOException("stream ended at " + position + " of " + (rangeEnd + 1));
                    }
                    byte[] chunk = new byte[readBytes];
                    System.arraycopy(buffer, 0, chunk, 0, readBytes);
                    // Checked again after the read so nothing is written once shutdownAll has
                    // closed the streams.
                    if (cancelled) {
                        break;
                    }
                    this.downloader.writeChunk(index, chunk);
                    position += readBytes;
                }
            } catch (Exception e) {
                // Failures after stop are silent. The third failed attempt reports through fail,
                // which stops every thread; the finally block runs before the next attempt.
                if (!this.downloader.isStopped()) {
                    System.out.println(decodeString(32, 0, 9) + retry
                            + decodeString(0, 9, 0));
                    if (retry == 2) {
                        e.printStackTrace();
                        this.downloader.fail(new IOException(e.getMessage()));
                    }
                }
                // try again
                continue;
            } finally {
                if (this.httpClient != null) {
                    try {
                        this.httpClient.getConnectionManager().shutdown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached after the range's end, cancellation or a recorded error; none of these is
            // retried.
            return;
        }
    }
}
