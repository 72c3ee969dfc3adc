/*
 * A runnable that passes a fixed snapshot of total, downloaded bytes and speed to the downloader's
 * listener. Any exception the listener throws is printed and dropped.
 */
package com.landara.sdk;

final class ProgressReporter implements Runnable {

	private FileDownloader downloader;
	private final long total;
    private final long downloaded;
	private final int speed;

	ProgressReporter(FileDownloader downloader, long total, long downloaded,
			int speed) {

		this.downloader = downloader;
		this.total = total;
		this.downloaded = downloaded;
		this.speed = speed;
	}

	@Override
	public final void run() {
		try {
            downloader.listener.onProgress(total, downloaded, speed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
