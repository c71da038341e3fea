// Stand-in for android-gif-drawable's GifDrawable (not served by any registry).
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.IOException;

// Draws the GIF's first frame, as BitmapFactory decodes it; no animation.
public class GifDrawable extends Drawable {
	private final Bitmap frame;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public GifDrawable(Resources res, int id) throws IOException {
		this(BitmapFactory.decodeResource(res, id));
	}

	public GifDrawable(byte[] bytes) throws IOException {
		this(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
	}

	/**
	 * Any format BitmapFactory can read is accepted here, where the library takes only GIF data
	 * and throws its IOException subclass GifIOException.
	 */
	private GifDrawable(Bitmap frame) throws IOException {
		if (frame == null) {
			throw new IOException("not a decodable image");
		}
		this.frame = frame;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(frame, null, getBounds(), paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return frame.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return frame.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
