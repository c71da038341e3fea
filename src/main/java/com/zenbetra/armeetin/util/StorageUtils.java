package com.zenbetra.armeetin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Folders of the app's pictures and caches: on the external storage when it is there, else in
 * internal storage.
 */
public class StorageUtils {

	/** Folder of pictures the app takes or saves. */
	public static String getAvailableDir(Context context) {
		File base = context.getExternalFilesDir(null);
		// getExternalFilesDir gives null when external storage is not available; the internal
		// folder is used then.
		return makeDir(base != null ? base : context.getFilesDir(), "pictures");
	}

	/** Folder of the image loader's disk cache. */
	public static String getAvailableCacheDir(Context context) {
		File base = context.getExternalCacheDir();
		return makeDir(base != null ? base : context.getCacheDir(), "images");
	}

	/** Folder of the HTTP response cache. */
	public static String getAvailableHttpCacheDir(Context context) {
		// The HTTP cache always stays in internal storage.
		return makeDir(context.getCacheDir(), "http");
	}

	private static String makeDir(File parent, String name) {
		File dir = new File(parent, name);
		// The mkdirs result is ignored; the path is returned whether or not the folder exists.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** Writes the bitmap as a JPEG file dir/name and tells the media scanner; true on success. */
	public static boolean saveBitmap(Context context, Bitmap bitmap, String name, String dir) {
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			// The target folder is created when it is missing.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				// The finally block still closes the stream on this early return.
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The scan runs only after a successful write and close. With no MIME type and no
		// callback, the scanner is just told about the file.
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
		return true;
	}
}
