package com.ixmerex.urlimageviewhelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches http and https urls on a background thread, hands the stream to the callback there, then
 * runs the completion on the main thread, whether or not the fetch succeeded.
 */
public class HttpUrlDownloader implements UrlDownloader {

	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public boolean canDownloadUrl(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	@Override
	public void download(final Context context, final String url, final String filename,
			final UrlDownloaderCallback callback, final Runnable completion) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URLConnection uc = new URL(url).openConnection();
					InputStream is = uc.getInputStream();
					try {
						callback.onDownloadComplete(HttpUrlDownloader.this, is, filename);
					} finally {
						is.close();
					}
				} catch (Exception e) {
					if (Constants.LOG_ENABLED)
						Log.w(Constants.LOGTAG, "download failed: " + url, e);
				}
				mHandler.post(completion);
			}
		}).start();
	}

	@Override
	public boolean allowCache() {
		return true;
	}
}
