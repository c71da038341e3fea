/*
 * Decodes the picture at the intent's URI at a reduced size, cuts out its centred square, shrinks
 * that to at most MAX_OUTPUT pixels and shows it. Confirming writes the square to a new, uniquely
 * named file and returns that file's path. If the picture cannot be read, the screen ends with a
 * toast before anything is shown.
 */
package com.zenbetra.armeetin.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenbetra.armeetin.PicManager;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.ui.MeetInBaseActivity;
import com.zenbetra.armeetin.util.CommonMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Shows the centred square of the picture in the intent data and, on confirm, saves it as a JPEG
 * under PicManager.PIC_DIR_PATH; RESULT_OK carries its path in "path".
 */
public class CropActivity extends MeetInBaseActivity {

	/** Longest side decoded, and the side of the saved square at most. */
	private static final int MAX_DECODE = 1280;
	private static final int MAX_OUTPUT = 640;

	private Bitmap square;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		setCommonTopbar(R.string.crop_title);
		setCustomTitleRightText(getString(R.string.confirm), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});

		square = cropSquare(getIntent().getData());
		if (square == null) {
			CommonMethod.showToast(R.string.crop_fail);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.ivCrop)).setImageBitmap(square);
	}

	private Bitmap cropSquare(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// The bounds pass fills only outWidth and outHeight. The real decode opens a second
			// stream because the first one is used up.
			decode(uri, opts);
			int sample = 1;
			// Doubles the sample size while halving once more still leaves the longest side at or
			// above MAX_DECODE. A 4000x3000 picture stops at 2 (4000/4 = 1000 is under 1280) and
			// decodes to about 2000x1500.
			while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_DECODE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap src = decode(uri, opts);
			if (src == null) {
				return null;
			}
			int side = Math.min(src.getWidth(), src.getHeight());
			// The square is centred on the longer side: from 2000x1500 the side is 1500 and the
			// cut starts at x = 250, y = 0.
			Bitmap cut = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
			if (side > MAX_OUTPUT) {
				// A 1500 side is scaled down to 640; smaller squares keep their size.
				cut = Bitmap.createScaledBitmap(cut, MAX_OUTPUT, MAX_OUTPUT, true);
			}
			return cut;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	private void save() {
		// A random UUID name keeps each save from overwriting an earlier file.
		File file = new File(PicManager.PIC_DIR_PATH, UUID.randomUUID().toString() + PicManager.IMAGE_UPLOAD_EXT);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			square.compress(PicManager.IMAGE_FORMAT, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			CommonMethod.showToast(R.string.crop_fail);
			// On a write error the screen stays open so the user can confirm again.
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Intent data = new Intent();
		data.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
