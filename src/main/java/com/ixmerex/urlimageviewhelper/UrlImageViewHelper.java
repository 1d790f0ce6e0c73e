package com.ixmerex.urlimageviewhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.WeakHashMap;

/**
 * Sets an ImageView's bitmap from a url: at once from the memory or file cache, otherwise after a
 * background download, with the default resource shown meanwhile.
 */
public final class UrlImageViewHelper {

	private static final SoftReferenceHashTable<String, Bitmap> mLiveCache = new SoftReferenceHashTable<String, Bitmap>();
	/** The url that each view waits for; touched on the main thread only. */
	private static final WeakHashMap<ImageView, String> mPendingViews = new WeakHashMap<ImageView, String>();
	private static final UrlDownloader mDownloader = new HttpUrlDownloader();

	private UrlImageViewHelper() {
	}

	public static void setUrlDrawable(final ImageView imageView, final String url,
			int defaultResource, final UrlImageViewCallback callback) {
		final Context context = imageView.getContext();
		final File file = new File(context.getCacheDir(), url.hashCode() + ".urlimage");
		Bitmap bitmap = mLiveCache.get(url);
		if (bitmap == null && mDownloader.allowCache() && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null)
				mLiveCache.put(url, bitmap);
		}
		if (bitmap != null) {
			mPendingViews.remove(imageView);
			imageView.setImageBitmap(bitmap);
			if (callback != null)
				callback.onLoaded(imageView, bitmap, url, true);
			return;
		}

		imageView.setImageResource(defaultResource);
		mPendingViews.put(imageView, url);
		if (!mDownloader.canDownloadUrl(url))
			return;
		final Bitmap[] loaded = new Bitmap[1];
		mDownloader.download(context, url, file.getName(), new UrlDownloader.UrlDownloaderCallback() {
			@Override
			public void onDownloadComplete(UrlDownloader downloader, InputStream contentStream,
					String filename) {
				try {
					// Other downloads of this url may run at once: the bitmap is decoded from this
					// download's own bytes, and the cache file is replaced whole by a rename.
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int n;
					while ((n = contentStream.read(buffer)) != -1)
						bytes.write(buffer, 0, n);
					byte[] data = bytes.toByteArray();
					loaded[0] = BitmapFactory.decodeByteArray(data, 0, data.length);
					File part = File.createTempFile(filename, null, file.getParentFile());
					FileOutputStream out = new FileOutputStream(part);
					out.write(data);
					out.close();
					if (!part.renameTo(file))
						part.delete();
				} catch (Exception e) {
					// The default stays; a cache file, if any, is whole.
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = loaded[0];
				if (bitmap != null)
					mLiveCache.put(url, bitmap);
				// A reused row may wait for another url by now; the late bitmap is not set on it.
				if (!url.equals(mPendingViews.get(imageView)))
					return;
				mPendingViews.remove(imageView);
				if (bitmap == null)
					return;
				imageView.setImageBitmap(bitmap);
				if (callback != null)
					callback.onLoaded(imageView, bitmap, url, false);
			}
		});
	}
}
