/*
 * Exercises FileDownloader against two local servers and also covers FileStore's text and
 * comparison helpers. One server is the AdServer from AppRun.server(), whose /apks/ files honour
 * Range unless its ranges flag is cleared. The other is a per-test HttpServer that AppRun.serve()
 * builds from parallel arrays of statuses and bodies, one pair per request as the test comments
 * list them. A downloader is built from a URL, a FileStore path and a ProgressListener, and
 * start() is called. Tests then read its rangeSupported and threadCount fields or wait until the
 * stored file equals a reference file. tearDown stops the per-test server so its port is released
 * between tests.
 */
package com.landara.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai3.Caculator.Xiaoli.AppRun;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

	private AdServer server;
	private HttpServer local;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
	}

	@After
	public void tearDown() {
		if (local != null)
			local.stop(0);
	}

	/**
	 * Returns an /app.apk URL on the port the new server bound; keeping the server in local lets
	 * tearDown stop it.
	 */
	private String serve(int[] statuses, byte[][] bodies) throws IOException {
		local = AppRun.serve(statuses, bodies);
		return "http://127.0.0.1:" + local.getAddress().getPort() + "/app.apk";
	}

	/**
	 * Byte i is (i * seed) cut to 8 bits, so with seed 7 byte 40 is 280 & 0xFF = 24, and a cut
	 * copy is easy to tell from the whole.
	 */
	private static byte[] bytes(int length, int seed) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++)
			bytes[i] = (byte) (i * seed);
		return bytes;
	}

	private static String url(String apk) {
		return "http://127.0.0.1:18089/apks/" + apk;
	}

	/**
	 * Discards every report, for tests that only look at the stored file.
	 */
	private static final ProgressListener IGNORE = new ProgressListener() {
		public void onProgress(long totalSize, long currentSize, int speed) {
		}
	};

	private static void awaitEqual(final String name, final File source) throws Exception {
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return FileStore.filesEqual(FileStore.getFile(name), source);
			}
		});
	}

	@Test
	public void rangesAreFetchedOnSeveralThreads() throws Exception {
		// 5121 bytes over 5 threads: the last range is 1025 bytes, one more than a read
		FileDownloader downloader = new FileDownloader(url("app2.apk"), "/landara/threads/app2.apk", IGNORE);
		downloader.start();
		// Both fields are read as soon as start() returns, so the test expects start() to have
		// settled range support and the thread count by then.
		assertTrue(downloader.rangeSupported);
		assertEquals(5, downloader.threadCount);
		awaitEqual("/landara/threads/app2.apk", new File("stubs/adserver/data/app2.apk"));
	}

	@Test
	public void aStoppedDownloadResumesFromItsParts() throws Exception {
		String name = "/landara/resume/app1.apk";
		FileDownloader first = new FileDownloader(url("app1.apk"), name, IGNORE);
		first.start();
		// Stopping at once is meant to leave per-thread part files behind for the loop below to
		// alter.
		first.stop();
		// the part files are named after the target and end with their thread's index
		File[] parts = FileStore.getFile("/landara/resume/").listFiles();
		byte[] expected = Files.readAllBytes(new File("stubs/adserver/data/app1.apk").toPath());
		int resumed = 0;
		for (File part : parts) {
			// The suffix is what follows the target's name; entries whose suffix does not end in a
			// digit, such as the target file itself, are skipped.
			String suffix = part.getName().substring("app1.apk".length());
			if (suffix.isEmpty() || !Character.isDigit(suffix.charAt(suffix.length() - 1)))
				continue;
			// A single trailing digit is read, which is enough for the five thread indexes here.
			int index = suffix.charAt(suffix.length() - 1) - '0';
			byte[] marks = new byte[10];
			Arrays.fill(marks, (byte) 'X');
			FileOutputStream out = new FileOutputStream(part);
			out.write(marks);
			out.close();
			// Each part is overwritten with ten 'X' bytes, and the same bytes go into expected
			// where that thread's range begins, index * (length / 5); for a 5000-byte file, thread
			// 3 begins at 3000. The resumed file must keep them, so stored part contents count as
			// already fetched.
			System.arraycopy(marks, 0, expected, index * (expected.length / 5), marks.length);
			resumed++;
		}
		// All five parts must be found, one per thread.
		assertEquals(5, resumed);

		FileDownloader second = new FileDownloader(url("app1.apk"), name, IGNORE);
		second.start();
		File written = FileStore.getFile(name);
		final File reference = File.createTempFile("expected", ".apk");
		Files.write(reference.toPath(), expected);
		awaitEqual(name, reference);
		assertArrayEquals(expected, Files.readAllBytes(written.toPath()));
	}

	@Test
	public void withoutRangesOneThreadFetchesTheWholeFile() throws Exception {
		// With the flag cleared, AdServer answers every file whole with 200, so the downloader
		// must fall back to a single thread.
		server.ranges = false;
		FileDownloader downloader = new FileDownloader(url("app3.apk"), "/landara/whole/app3.apk", IGNORE);
		downloader.start();
		assertFalse(downloader.rangeSupported);
		assertEquals(1, downloader.threadCount);
		awaitEqual("/landara/whole/app3.apk", new File("stubs/adserver/data/app3.apk"));
	}

	@Test
	public void fileStoreKeepsTextAndComparesFiles() throws Exception {
		FileStore.writeText("/landara/store/a", "a\nb");
		// readText drops the newline that writeText stored, so "a\nb" reads back as "ab", and a
		// missing file reads as null.
		assertEquals("ab", FileStore.readText("/landara/store/a"));
		assertNull(FileStore.readText("/landara/store/missing"));
		FileStore.writeText("/landara/store/b", "ab");
		FileStore.writeText("/landara/store/e", "ab");
		FileStore.writeText("/landara/store/c", "ac");
		FileStore.writeText("/landara/store/d", "abc");
		File a = FileStore.getFile("/landara/store/e");
		// filesEqual holds for two files with equal content and fails for one differing byte, a
		// longer file or a missing file.
		assertTrue(FileStore.filesEqual(FileStore.getFile("/landara/store/b"), a));
		assertFalse(FileStore.filesEqual(FileStore.getFile("/landara/store/c"), a));
		assertFalse(FileStore.filesEqual(FileStore.getFile("/landara/store/d"), a));
		assertFalse(FileStore.filesEqual(FileStore.getFile("/landara/store/missing"), a));
	}

	@Test
	public void aStreamThatEndsEarlyGoesOnWhereItStopped() throws Exception {
		byte[] apk = bytes(3000, 7);
		byte[] cut = Arrays.copyOf(apk, 1000);
		// the length, the range probe (answered whole), then a first attempt that ends early
		String url = serve(new int[] { 200, 200, 200, 200 }, new byte[][] { apk, apk, cut, apk });
		// The fourth answer is the whole file again, and the stored result must hold all 3000
		// bytes after the cut answer gave only 1000.
		new FileDownloader(url, "/landara/cut/app.apk", IGNORE).start();
		File reference = File.createTempFile("expected", ".apk");
		Files.write(reference.toPath(), apk);
		awaitEqual("/landara/cut/app.apk", reference);
	}

	@Test
	public void anErrorAnswerFailsTheDownloadAndIsNotSaved() throws Exception {
		byte[] apk = bytes(3000, 7);
		// The first answer gives the length; the second, a 500 with a 4096-byte body, must fail
		// the download.
		String url = serve(new int[] { 200, 500 }, new byte[][] { apk, bytes(4096, 1) });
		final long[] failure = { -1 };
		FileDownloader downloader = new FileDownloader(url, "/landara/error/app.apk", new ProgressListener() {
			public void onProgress(long totalSize, long currentSize, int speed) {
				// A report with totalSize 0 is taken as the failure signal and its currentSize is
				// kept; the wait below expects that value to be 0.
				if (totalSize == 0)
					failure[0] = currentSize;
			}
		});
		downloader.start();
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return failure[0] == 0;
			}
		});
		// The error body must not be saved under the target's name.
		assertFalse(FileStore.getFile("/landara/error/app.apk").exists());
	}

	@Test
	public void aFailedStartIsTriedAgainAndAFinishedOneStops() throws Exception {
		FileDownloader missing = new FileDownloader(url("missing.apk"), "/landara/missing.apk", IGNORE);
		// Both starts must throw an IOException for the 404, so a failed start can be repeated on
		// the same object.
		for (int i = 0; i < 2; i++) {
			try {
				missing.start();
				fail("start " + i + " found the missing file");
			} catch (Exception e) {
				assertTrue(e instanceof IOException);
			}
		}

		// After the static download has written the file, a new downloader for the same URL and
		// path must report isFinished() right after start(), and stop() on it must not throw.
		FileDownloader.download(url("app3.apk"), "/landara/again/app3.apk");
		FileDownloader again = new FileDownloader(url("app3.apk"), "/landara/again/app3.apk", IGNORE);
		again.start();
		assertTrue(again.isFinished());
		again.stop();
	}
}
