/*
 * Contract for a pluggable downloader: it says which URLs it handles and whether results may be
 * cached, and it downloads a URL, handing the content stream and filename to a callback.
 */
package com.ixmerex.urlimageviewhelper;

import android.content.Context;

import java.io.InputStream;

public interface UrlDownloader {
    public boolean canDownloadUrl(String url);
    public void download(final Context context, final String url, final String filename, UrlDownloaderCallback callback, Runnable completion);
    public interface UrlDownloaderCallback {
		public void onDownloadComplete(UrlDownloader downloader, InputStream contentStream, String filename);
	}
    public boolean allowCache();
}
