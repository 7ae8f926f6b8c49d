/*
 * Covers the SDK's small utilities: ISO 8601 parsing in DateTimeParser, HashUtil digests and its
 * fallback, Base64 decoding, BitmapUtil byte sizes, the bounds and duplicate rules of FastIntMap,
 * and the thread ImageDownloader reports failures on. The last test runs a JDK HttpServer bound to
 * an ephemeral port and waits on a latch for the listener callback.
 */
package com.braneria.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void dateTimeParserReadsIso8601() throws Exception {
        DateTimeParser parser = new DateTimeParser();
        // The two offsets differ by four hours, so the results are 14400000 ms apart; a +02:00
        // offset is subtracted to reach UTC.
        assertEquals(1336293000000L, parser.parse("2012-05-06T10:30+02:00").getTime()); // 08:30 UTC
        assertEquals(1336307400000L, parser.parse("2012-05-06T10:30-02:00").getTime()); // 12:30 UTC
        // Zulu time 10:30:45 is 2 h 45 s after the 08:30 UTC of the first case, hence 7245000 ms
        // more.
        assertEquals(1336300245000L, parser.parse("2012-05-06T10:30:45Z").getTime());
        // A date alone is read as midnight UTC: 8 h 30 min, or 30600000 ms, before the first case.
        assertEquals(1336262400000L, parser.parse("2012-05-06").getTime());
        // Each of these must throw DateTimeParseException rather than return a date; a 24-hour
        // offset is out of range.
        for (String bad : new String[] {"", "2012-05-06T10:30+24:00", "May 6th"}) {
            try {
                parser.parse(bad);
                fail(bad);
            } catch (DateTimeParser.DateTimeParseException expected) {
            }
        }
    }

    @Test
    public void hashesBase64BitmapSizeAndFastIntMap() throws Exception {
        // Digests come back as lowercase hex: 32 characters for MD5, 40 for SHA-1.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.hashMd5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtil.hashSha1("abc"));
        // An unknown algorithm name falls back to MD5, and a null input hashes the same as an
        // empty string.
        assertEquals(HashUtil.hashMd5(""), HashUtil.hash(null, HashUtil.Algorithm.toEnum("unknown")));

        assertArrayEquals("hello".getBytes("UTF-8"), Base64.decode("aGVsbG8="));
        try {
            // Invalid input surfaces as the checked IOException, not as an unchecked exception.
            Base64.decode("*not base64*");
            fail();
        } catch (IOException expected) {
        }

        // ARGB_8888 stores 4 bytes per pixel: 100 × 10 pixels × 4 = 4000 bytes.
        assertEquals(4000, BitmapUtil.getSizeInBytes(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888)));

        // The constructor argument is an exclusive bound on keys: 3 is accepted and 4 is rejected
        // below.
        FastIntMap map = new FastIntMap(4);
        map.put(3, 0);
        assertTrue(map.contains(3));
        assertEquals(0, map.get(3));
        assertFalse(map.contains(2));
        // A missing key reads as -1, so a stored 0 can be told apart from an absent key.
        assertEquals(-1, map.get(2));
        try {
            // Putting an existing key throws IllegalStateException instead of overwriting it.
            map.put(3, 1);
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            map.put(4, 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void imageDownloaderDownloadsOffTheCallersThread() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One-element arrays let the anonymous listener hand values back to the test thread.
        final Thread[] requestedFrom = new Thread[1];
        server.createContext("/img/", exchange -> {
            // A 404 with length -1 sends no body, so every request under /img/ fails.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            final CountDownLatch done = new CountDownLatch(1);
            final Exception[] result = new Exception[1];
            ImageDownloader downloader = new ImageDownloader(RuntimeEnvironment.getApplication());
            downloader.addDownloadListener(new ImageDownloader.ImageDownloadListener() {
                @Override
                public void onSuccess(String fileName) {
                    done.countDown();
                }

                @Override
                public void onFailure(Exception reason) {
                    result[0] = reason;
                    requestedFrom[0] = Thread.currentThread();
                    done.countDown();
                }
            });
            downloader.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/img/gone.png");
            // The latch is counted down by either callback; waiting at most 5 s keeps a hung
            // download from blocking the run.
            assertTrue(done.await(5, TimeUnit.SECONDS));
            // The test expects the 404 to reach onFailure as a FileNotFoundException; the message
            // shows any other result.
            assertTrue(String.valueOf(result[0]), result[0] instanceof FileNotFoundException);
            // onFailure must run on neither the calling thread nor the main looper's thread.
            assertNotSame(Thread.currentThread(), requestedFrom[0]);
            assertNotSame(Looper.getMainLooper().getThread(), requestedFrom[0]);
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
