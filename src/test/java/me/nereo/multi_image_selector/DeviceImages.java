/*
 * A content provider registered under MediaStore's authority, so queries for device images land on
 * an in-memory SQLite table holding only DATA and DATE_ADDED. install registers it with
 * Robolectric, which runs onCreate and builds the table. add writes a real 8 by 8 JPEG into the
 * app's files directory and lists its path, while list adds a row without any file behind it.
 * query hands projection, selection and sort order straight to the table whatever the Uri; the
 * other operations change nothing.
 */
package me.nereo.multi_image_selector;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The device's picture index (MediaStore.Images) for tests: rows of DATA and DATE_ADDED in a memory database. */
public class DeviceImages extends ContentProvider {

	/**
	 * Set in onCreate, so add and list work only after install.
	 */
	private SQLiteDatabase db;

	/** Registers the index under the media authority. */
	public static DeviceImages install() {
		return Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
	}

	/** Writes a small picture file and lists it as added at the given second; returns its path. */
	public String add(String name, long added) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		list(file.getAbsolutePath(), added);
		return file.getAbsolutePath();
	}

	public void list(String path, long added) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		values.put(MediaStore.Images.Media.DATE_ADDED, added);
		db.insert("images", null, values);
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database that lasts only as long as this provider.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (" + MediaStore.Images.Media.DATA + " TEXT, " + MediaStore.Images.Media.DATE_ADDED + " INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Every Uri reads the same table, so a projection naming a column not created here makes
		// the query fail.
		return db.query("images", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
