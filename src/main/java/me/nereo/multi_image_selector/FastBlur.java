/*
 * Blurs a bitmap, in place when allowed, by averaging each pixel's channels over a window of 2r+1
 * neighbours, first along rows into a scratch array, then along columns back again.
 */
package me.nereo.multi_image_selector;

import android.graphics.Bitmap;

/**
 * Box blur (one horizontal and one vertical pass of a running window sum per channel).
 */
public class FastBlur {

    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        // Otherwise it works on an ARGB_8888 copy, which is returned even when radius is below 1
        // and nothing is blurred.
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blurPass(pix, tmp, w, h, 1, w, radius);
        blurPass(tmp, pix, h, w, w, 1, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs lines of len pixels (step apart), lines being lineStep apart; edges are clamped.
     */
    private static void blurPass(int[] in, int[] out, int len, int lines, int step, int lineStep, int r) {
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // The starting window is clamped, so with r 1 the first pixel of a line averages in[0]
            // twice and in[1] once, divided by 3.
            for (int i = -r; i <= r; i++) {
                int c = in[base + clamp(i, len) * step];
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                // After writing pixel i, the sum gains pixel i+r+1 and loses pixel i-r, so it then
                // holds the window centred on i+1; clamping repeats the edge pixels.
                int cin = in[base + clamp(i + r + 1, len) * step];
                int cout = in[base + clamp(i - r, len) * step];
                sa += (cin >>> 24) - (cout >>> 24);
                sr += ((cin >> 16) & 0xff) - ((cout >> 16) & 0xff);
                sg += ((cin >> 8) & 0xff) - ((cout >> 8) & 0xff);
                sb += (cin & 0xff) - (cout & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
