/*
 * Copies a URL's body into a file on the calling thread, creating missing parent folders. Progress
 * goes to the listener only when its value changes. Any response other than 200 raises
 * IOException. Progress stays at 99 or below while bytes arrive, and 100 is sent only after both
 * streams close; if an exception escapes, 100 is never sent.
 */
package com.dorravik.wemap.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载(升级包),在调用线程上执行并回调进度
 */
public class Downloader {

	private String url;
	private File file;
	private ProgressListener listener;
	/**
	 * Starts at -1 so the first 0 is always reported. After a finished download it holds 100, so a
	 * second download on the same object reports 0 again.
	 */
	private int lastProgress = -1;

	public static abstract class ProgressListener {

		protected int threadNum;

		public ProgressListener(int threadNum) {
			this.threadNum = threadNum;
		}

		/**
		 * @param progress 0..100,100表示文件已完整写入
		 */
		public abstract void onProgressChanged(int progress);
	}

	public Downloader(String url, File file, ProgressListener listener) {
		this.url = url;
		this.file = file;
		this.listener = listener;
	}

	public void download() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			// getContentLength gives -1 when the server sends no length.
			long total = conn.getContentLength();

			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}

			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				setProgress(0);
				byte[] buffer = new byte[8192];
				long done = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// With an unknown length the listener sees only 0 and 100. With total 1000 and
					// done 505 it gets 50; with done 1000 the cap turns 100 into 99.
					if (total > 0) {
						// 100只在文件关闭后回调
						setProgress((int) Math.min(99, done * 100 / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			setProgress(100);
		} finally {
			conn.disconnect();
		}
	}

	private void setProgress(int progress) {
		if (progress != lastProgress) {
			lastProgress = progress;
			listener.onProgressChanged(progress);
		}
	}
}
