/*
 * Downloads a URL to a local path. When the server answers a probe with 206, the file is split
 * into byte ranges fetched in parallel by DownloadThread workers; otherwise one whole-file stream
 * is used. start sizes the file and decides whether saved part files can resume. It then records
 * each part's first byte, inclusive last byte and next position in rangeMap, opens one stream per
 * part and launches the workers. Workers pass their bytes to writeChunk, which appends them,
 * advances the position, queues throttled progress reports on a single-thread executor and, at the
 * end, joins or renames the parts into the target. fail and stop both end the workers through
 * shutdownAll, and isFinished rethrows the first recorded error.
 */
package com.landara.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class FileDownloader {

	/**
	 * Delta table read by decodeString; the rangeMap keys, file suffixes, probe header and
	 * messages in this class are built from it.
	 */
	private static final short[] encodedStrings = {95, 72, 57, 100, -3320, -3405, -3382, -3387, -3407, -3437, -3372,
			-3393, -3424, -3359, -3386, -3400, -3379, -3401, -3384, -3391, -3389, -3409, -3373, -3388, -3426, -3359,
			-3386, -3400, -3379, -3401, -3384, -3391, -11250, -11713, 13, -4462, -3323, -3378, -3391, -3384, -3405,
			-3381, -3384, -3430, -3365, -3381, -3397, -3377, -3402, -3462, -3362, -3389, -3419, -3374, -3948, -28653,
			-3375, -3377, -3397, -3392, -3735, 17205, 6251, -10572, 6247, -4594, -8604, -562, 246, -15627, 2780,
			-8770, -24680, 29301, -4594, -8665, -29300, -3320, -3405, -3382, -3387, -3407, -6364, -1722, -8515, 13364,
			25458, -3379, -3382, -3399, -3392, -3387, -3404, -3387, -3406, -3370, -3380, -3403, -3394, -3387, -3445,
			-3381, -3400, -3410, -3359, -3386, -3400, -3379, -3401, -3384, -3391, -3375, -3377, -3397, -3392, -3331,
			-3385, -3398, -3381, 2532, -3948, -28653, -3375, -3377, -3397, -3392, -3735, 16835, 9650, -16060, 6251,
			-10572, 6247, -4594, -8604, -562, 246, -15627, 2780, -8770, -3367, -3395, -3405, -3376, -3444, -3403,
			-3393, -3386};
	private static int seed = 112;

	/* number of download threads */
	public volatile int threadCount = 5;

	/**
	 * Read by each DownloadThread when it is constructed, as well as by start.
	 */
	volatile String url;
	private volatile String localPath;
	/**
	 * Null when the private constructor is used; every progress report is then skipped.
	 */
	final ProgressListener listener;

	/**
	 * Sized to threadCount by start; stays null when the target already had the full length.
	 */
	private volatile DownloadThread[] threads;
	/**
	 * Slot i appends to part file i. writeChunk writes to it while holding that part's rangeInfo
	 * lock.
	 */
	private volatile FileOutputStream[] outputStreams;
	/**
	 * Runs listener reports one at a time, in the order they were queued. It is shut down by
	 * shutdownAll or after the final merge.
	 */
	private volatile ExecutorService executor;

	/* total size of file in bytes */
	private volatile long totalLength = 0;
    /* current downloaded bytes of total length */
	private volatile long downloadedBytes = 0;
    /* last notified to listener total downloaded bytes */
	private volatile long lastNotifiedBytes = 0;
    /* last notified time */
	private volatile long lastSampleTime = 0;

	/**
	 * Cleared beforehand by download() or by start when the probe fails. DownloadThread reads it
	 * to decide whether to send a header per part or to skip over the bytes already saved.
	 */
	volatile boolean rangeSupported = true;
	/**
	 * start sets this and clears stopped; stop clears it again, so the same downloader can be
	 * started once more.
	 */
	private volatile boolean started = false;
	private volatile boolean stopped = false;

	/**
	 * Maps a part index to a HashMap of three Long entries: first byte, inclusive last byte and
	 * next byte to fetch. start rebuilds it, and each inner map is also the lock for that part's
	 * writes.
	 */
	final ConcurrentHashMap rangeMap = new ConcurrentHashMap();
	/* place to keep current downloading error */
	volatile IOException error = null;

	/**
	 * Called only by download(); with no listener, no progress is reported.
	 */
	private FileDownloader(String downloadUrl, String localPath) {
		this.url = downloadUrl;
		this.localPath = localPath;
		this.listener = null;
	}

	public FileDownloader(String downloadUrl, String localPath,
			ProgressListener progressListener) {
		this.url = downloadUrl;
		this.localPath = localPath;
		this.listener = progressListener;
	}

	/**
	 * Stores the part's next byte and returns the previous value from Map.put. start puts that
	 * entry before any call, so the unboxing always has a value.
	 */
	private long setPosition(int index, long position) {
		Map rangeInfo = (Map) rangeMap.get(index);
		return (Long) rangeInfo.put(
                decodeString(-29471, 10, 130),
                position);
	}

	/**
	 * Copies until the end of the input and returns the number of bytes copied. Neither stream is
	 * closed here; the caller closes both.
	 */
	private static long copyStream(FileInputStream input,
			FileOutputStream output, byte[] buffer)
			throws IOException {

		long total = 0L;

		while (true) {
			int read = input.read(buffer);
			if (-1 == read)
				break;
			output.write(buffer, 0, read);
			total += read;
		}
		return total;
	}

	/**
	 * Builds length+1 chars. The first is -29372 - start, and each next one adds the table entry
	 * at position, plus 3390; position starts at 140 - index and moves forward. The method is
	 * package-visible because DownloadThread looks up rangeMap keys and messages with it.
	 */
	static String decodeString(int start, int length, int index) {
		int size = length + 1;
		int value = -29372 - start;
		int position = 140 - index;
		short[] data = encodedStrings;
		char[] chars = new char[size];
		int k = 0;
		if (data == null) {
			position++;
			value = value + size + 3390;
		}
		while (true) {
			chars[k] = (char) value;
			if (++k == size)
				return new String(chars);
			short delta = data[position];
			position++;
			value = delta + value + 3390;
		}
	}

    /**
     * Blocking download over a single stream. Turning ranges off skips the probe and the split
     * into parts, and the caller's thread then polls every 10 ms. It returns normally only once
     * every byte is counted. A recorded error is rethrown, either here or by isFinished, and a
     * stop ends in the IOException after the loop.
     */
    public static void download(String sourceUrl, String targetPath)
            throws IOException {
        FileDownloader downloader = new FileDownloader(sourceUrl, targetPath);

        downloader.rangeSupported = false;
        downloader.threadCount = 1;
        downloader.start();
        while (!downloader.isFinished()) {
            if (downloader.isStopped()) {
                break;
            }
            if (downloader.error != null) {
                throw downloader.error;
            }
            try {
                TimeUnit.MILLISECONDS.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // The caller cancels: the download stops and the IOException below is thrown.
                Thread.currentThread().interrupt();
                downloader.stop();
            }
        }
        if (!downloader.isFinished()) {
            throw new IOException(
                    decodeString(9754,
                            5, encodedStrings[2] + 1) + sourceUrl);
        }
    }

	/**
	 * Compares the server's content length with the local file's size. A status of 400 or more, or
	 * a length of zero or less, raises an IOException. rethrow passes it on unwrapped even though
	 * the method declares none.
	 */
	public static boolean isDownloaded(String downloadUrl, String localPath) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(downloadUrl);

            HttpResponse httpResponse;
            long contentLength;
            try {
                httpResponse = httpClient.execute(httpGet);
                contentLength = httpResponse.getEntity().getContentLength();

                if (httpResponse.getStatusLine().getStatusCode() >= 400) {
                    throw new IOException(decodeString(0, 4, 108));
                }
            } finally {
                try {
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // HttpEntity.getContentLength is negative when the server sends no length, so that
            // case is rejected as well.
            if (contentLength <= 0) {
                throw new IOException(
                        downloadUrl + decodeString(
                                -29404, 18, 104));
            }
            File localFile = FileStore.getFile(localPath);
            return (localFile.exists()) && (localFile.length() == contentLength);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

	/**
	 * Cancels each worker in three ways. The flag ends its read loop, shutting its HTTP client
	 * closes the connection a read may be blocked on, and interrupt wakes it. Each worker has its
	 * own catch, so an error on one does not skip the others.
	 */
	private synchronized void shutdownAll() {
		// Neither array exists when start found the file complete.
		for (int i = 0; threads != null && i < threads.length; i++) {
			try {
				DownloadThread downloadThread = threads[i];
				downloadThread.cancelled = true;
				if (downloadThread.httpClient != null) {
					try {
						downloadThread.httpClient.getConnectionManager().shutdown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				downloadThread.buffer = null;
				try {
					downloadThread.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; outputStreams != null && i < outputStreams.length; i++) {
			try {
				outputStreams[i].close();
			} catch (Exception e) {
                e.printStackTrace();
			}
		}
		try {
			executor.shutdown();
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	/**
	 * Next byte to fetch for the part; DownloadThread reads it again at the start of every
	 * attempt.
	 */
	final long getPosition(int index) {

		Map rangeInfo = (Map) rangeMap.get(index);
		return (Long) rangeInfo.get(decodeString(-29471, 10, 130));

	}

	/**
	 * Called from the worker threads. The part's own map is the lock for the write and the
	 * position update, so different parts write in parallel. The totals, the reports and the merge
	 * check run under the downloader's lock, so they never interleave.
	 */
	final void writeChunk(int index, byte[] chunk)
			throws IOException {

		Map rangeInfo = (Map) rangeMap.get(index);
		synchronized (rangeInfo) {
			outputStreams[index].write(chunk);
			outputStreams[index].flush();
			// The position moves only after the bytes are flushed, so a retry resumes right after
			// what is already in the file.
			setPosition(index, getPosition(index) + chunk.length);
		}
		synchronized (this) {

			/* total downloaded size has been increased by written bytes */
			downloadedBytes += chunk.length;

			/* notify about progress on the executor thread */
			if ((downloadedBytes - lastNotifiedBytes > totalLength / 100L)
                    || isFinished()) {
				/* in milliseconds */
				long elapsedTime = System.currentTimeMillis() - lastSampleTime;

				// Bytes per millisecond since the last report, with 9999 when no time has passed.
				// For example, 20,000 bytes in 40 ms gives 500.
				long speed = 9999;
				if (elapsedTime > 0) {
					speed = (downloadedBytes - lastNotifiedBytes) / elapsedTime;
				}

				// Moves the sample time up to the same "now" that elapsedTime was measured
				// against.
				lastSampleTime += elapsedTime;
				lastNotifiedBytes = downloadedBytes;

				/* notify to listener */
				// Snapshots are passed so the reporter does not read fields that later chunks
				// change.
				if (this.listener != null) {
					this.executor.execute(new ProgressReporter(this, this.totalLength, this.lastNotifiedBytes, (int) speed));
				}
			}
			// Runs only when every byte is counted and the file under this suffix exists. The
			// streams are closed first so the part files are complete before they are read or
			// renamed.
			if ((isFinished())
                    && (FileStore.fileExists(this.localPath
                    + decodeString(-29418, 6, 136)))) {
				for (int i = 0; i < this.outputStreams.length; i++) {
					try {
						this.outputStreams[i].close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Appends the parts in index order, which is also their byte-range order, to
				// rebuild the whole file.
				if (this.threadCount > 1) {
					FileOutputStream targetStream = new FileOutputStream(
                            FileStore.getFile(this.localPath));
					byte[] copyBuffer = new byte[4096];
					for (int i = 0; i < this.threadCount; i++) {
						File partFile = FileStore
								.getFile(this.localPath
                                        + decodeString(-29418,
                                        5, 63) + i);
						FileInputStream partStream = new FileInputStream(
								partFile);
						copyStream(partStream,
								targetStream, copyBuffer);
						try {
							partStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						targetStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// With a single part, its file is renamed to the target instead of being
					// copied.
					File partFile = FileStore
							.getFile(this.localPath
                                    + decodeString(-29418, 6,
                                    136));
					File targetFile = FileStore.getFile(this.localPath);
					partFile.renameTo(targetFile);
				}
				// Deletes the part files and the status file written by start, so nothing is left
				// to resume.
				for (int i = 0; i < this.threadCount; i++) {
					FileStore.deleteFile(this.localPath
                            + decodeString(-29418,
                            5, 63) + i);
					FileStore.deleteFile(this.localPath
                            + decodeString(-29418,
                            4, 25));
				}
				try {
					this.executor.shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Keeps only the first error; a null or any later call does nothing. A listener gets a 0,0,0
	 * report queued before shutdownAll, and executor shutdown still runs that queued task.
	 */
	final synchronized void fail(IOException exception) {
		if ((exception != null) && (this.error == null)) {
			this.error = exception;
			if (this.listener != null) {
				this.executor.execute(new ProgressReporter(this, 0L, 0L, 0));
			}
			shutdownAll();
		}
	}

	final synchronized boolean isStopped() {
		return this.stopped;
	}

	public final synchronized boolean isStarted() {
		return this.started;
	}

	/**
	 * Throws the recorded error instead of answering. A zero total, as before start has sized the
	 * file, counts as not finished.
	 */
	public final synchronized boolean isFinished() throws IOException {
		if (this.error != null) {
			throw this.error;
		}
		return (this.totalLength != 0)
                && (this.totalLength == this.downloadedBytes);
	}

	/**
	 * Does nothing once started. It sizes the file with a GET and then either reports that the
	 * target is already complete, or prepares the parts and starts the workers last. Holding this
	 * lock keeps writeChunk and fail out until the setup is done.
	 */
	public final synchronized void start() {
        try {
            if (!this.started) {
                this.started = true;
                this.stopped = false;

                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(this.url);

                HttpResponse httpResponse;
				long contentLength;
                try {
                    httpResponse = httpClient.execute(httpGet);
                    contentLength = httpResponse.getEntity().getContentLength();

					if (httpResponse.getStatusLine().getStatusCode() >= 400) {
						throw new IOException(decodeString(0, 4, 108));
					}
                } finally {
                    try {
                        httpClient.getConnectionManager().shutdown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (contentLength <= 0) {
                    throw new IOException(
                            this.url + decodeString(
                                    -29404, 18, 104));
                }
                this.totalLength = contentLength;

                /* instance of current downloading file using its local path on file system */
                File localFile = FileStore.getFile(this.localPath);

                /* if file exists and its size is equal to original, then it is already downloaded */
                if ((localFile.exists()) && (localFile.length() == contentLength)) {
                    this.downloadedBytes = contentLength;

					if (this.listener != null) {
						// A separate one-shot executor carries the single full-size report and is
						// then shut down so its thread ends after the report.
						this.executor = Executors.newSingleThreadExecutor();
						this.executor.execute(new ProgressReporter(this,
                                this.totalLength, this.downloadedBytes, 9999));
						this.executor.shutdown();
					}
				} else {
                    // The probe is one extra request with a header. Any status other than 206
                    // Partial Content, or an exception, falls back to one whole-file stream.
                    if (this.rangeSupported) {
                        httpClient = new DefaultHttpClient();
                        httpGet = new HttpGet(this.url);
                        httpGet.addHeader(
                                decodeString(seed | 0xffff8c82, 4, 29),
                                decodeString(-29470, 8, 0));
                        try {
                            httpResponse = httpClient.execute(httpGet);
                            if (httpResponse.getStatusLine().getStatusCode() != 206) {
                                this.rangeSupported = false;
                                this.threadCount = 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            this.rangeSupported = false;
                            this.threadCount = 1;
                        } finally {
                            try {
                                httpClient.getConnectionManager().shutdown();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (this.rangeSupported) {
                        System.out.println(decodeString(
                                10261, 23, 86) + threadCount);
                    } else {
                        System.out.println(decodeString(16183, 21, 21));
                    }
                    this.threads = new DownloadThread[threadCount];
                    this.outputStreams = new FileOutputStream[threadCount];
                    this.executor = Executors.newSingleThreadExecutor();
                    // Without ranges nothing can resume, so leftover parts and the target are
                    // deleted.
                    if (!this.rangeSupported) {
                        for (int i = 0; i < threadCount; i++) {
                            FileStore.deleteFile(this.localPath + decodeString(-29418, 5, 63) + i);
                        }
                        FileStore.deleteFile(this.localPath);
                    } else {
                        // The status file holds the previous run's thread count and total length,
                        // joined by a separator.
                        String partialDownloadStatus = FileStore
                                .readText(this.localPath
                                        + decodeString(-29418, 4, 25));

                        String[] parts;
						// Saved parts resume only if both that count and that length match now.
						// Otherwise their offsets would not fit the new ranges, so the parts and
						// the target are deleted.
						if ((partialDownloadStatus == null)
                                || ((parts = partialDownloadStatus
                                .split(decodeString(-29416, 0,
                                        104))).length < 2)
                                || (parts[0] == null)
                                || (!parts[0].equals(String
                                .valueOf(this.threadCount)))
                                || (parts[1] == null)
                                || (!parts[1].equals(String
                                .valueOf(this.totalLength)))) {
							for (int i = 0; i < threadCount; i++) {
								FileStore.deleteFile(this.localPath + decodeString(-29418, 5, 63) + i);
							}
							FileStore.deleteFile(this.localPath);
						}
					}
					// The status is written before any part is fetched, so an interrupted run can
					// be matched against it next time.
					FileStore.writeText(this.localPath + decodeString(
                                    -29418, 4,
                                    25),
							String.valueOf(this.threadCount) + decodeString(-29416, 0, 104) + String
									.valueOf(this.totalLength));

					// Example with 1003 bytes and 5 threads: each part holds 200 bytes, from 0-199
					// up to 800-999. The last part also takes the remainder of 3 and ends at 1002,
					// since the end is inclusive.
					long partLength = this.totalLength / this.threadCount;

					// Clearing drops the ranges left from an earlier start.
					this.rangeMap.clear();
					for (int i = 0; i < threadCount; i++) {
						long rangeStart = i * partLength;
						long rangeEnd = rangeStart + partLength - 1;
						if (i == threadCount - 1) {
							rangeEnd += this.totalLength % this.threadCount;
						}
						Map rangeInfo = new HashMap();
						// The three entries are the first byte, the inclusive last byte and the
						// next byte to fetch, which starts at the first byte.
						rangeInfo.put(decodeString(-29487,
                                encodedStrings[34] - 1,
                                seed | 8), rangeStart);
						rangeInfo.put(decodeString(-29473,
                                10, 39), rangeEnd);
						rangeInfo.put(decodeString(-29471,
                                10, 130), rangeStart);
						this.rangeMap.put(i, rangeInfo);
					}
					this.downloadedBytes = 0;
					for (int i = 0; i < threadCount; i++) {
						File partFile = FileStore
								.getFile(this.localPath
                                        + decodeString(-29418,
                                        5, 63) + i);
						// A non-empty part file resumes: its length counts as already downloaded,
						// it is added to the position, and its stream appends. For example, part 1
						// starts at 200 and its file holds 50 bytes, so fetching resumes at 250.
						if ((partFile.exists())
                                && (partFile.length() != 0)) {
							this.downloadedBytes += partFile.length();
							setPosition(i, getPosition(i) + partFile.length());
							this.outputStreams[i] = new FileOutputStream(
									partFile, true);
						} else {
							// A missing or empty part is recreated empty.
							partFile.delete();
							this.outputStreams[i] = new FileOutputStream(
									partFile, false);
						}
					}
					// Makes the first throttled report and its speed count only the bytes fetched
					// from here on.
					this.lastNotifiedBytes = this.downloadedBytes;
					this.lastSampleTime = System.currentTimeMillis();
					if (this.listener != null) {
						this.executor.execute(new ProgressReporter(this,
								this.totalLength, this.lastNotifiedBytes, 999));
					}
					for (int i = 0; i < threadCount; i++) {
						DownloadThread downloadThread = new DownloadThread(
								this, i);
						// Each worker is named with a fixed prefix followed by its part index.
						downloadThread.setName(decodeString(-29472, encodedStrings[34] + 1, 53) + i);
						this.threads[i] = downloadThread;
						downloadThread.start();
                    }
				}
			}
		} catch (Throwable t) {
			// Passes any failure, checked ones included, to the caller unwrapped. A failed start
			// may be tried again.
			this.started = false;
			throw rethrow(t);
		}
	}

	/**
	 * Acts only on a downloader that is started and not yet stopped. Clearing started lets a later
	 * start run again, resuming from the part files.
	 */
	public final synchronized void stop() {
		if ((!this.stopped) && (this.started)) {
			this.stopped = true;
			this.started = false;
			shutdownAll();
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call, so no throws clause is needed. The
		// RuntimeException return type lets callers write throw rethrow(t), so the compiler sees
		// the method end there.
		throw (T) thrown;
	}
}
