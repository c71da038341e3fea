/*
 * Downloads a GIF over HTTP into memory and shows it as an ImageView background. displayGif runs
 * on the calling thread and passes the bytes to bindToImageView. The subclass overrides both
 * methods, so the download runs in the background and the binding runs on the main thread.
 */
package com.zenbetra.armeetin.chat.face;

import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;


import pl.droidsonroids.gif.GifDrawable;

public class GifEmojiDownloader {

    public static final int DOWNLOAD_SUCCESS = 0;
    public static final int DOWNLOAD_FAILED = 1;

    public GifEmojiDownloader(){
    }

    public void displayGif(String url,ImageView imageView)
    {

        HttpURLConnection conn = null;
        try
        {
            byte[] bytes = null;
            URL imageUrl=new URL(url);
            conn= (HttpURLConnection)imageUrl.openConnection();

            conn.setDoInput(true);
            conn.setUseCaches(true);
            conn.connect();

            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count = 0;
            // read returns -1 at end of stream, which ends the loop; the whole body is held in
            // memory, so memory use grows with the file size.
            while((count= is.read(buffer, 0, buffer.length)) > 0) {
                baos.write(buffer, 0, count);
            }
            bytes=baos.toByteArray();

            // Any error before this line skips the bind, so the view keeps its current background.
            bindToImageView(imageView,url,bytes);

        }catch(Exception e)
        {
            e.printStackTrace();

        } finally {
            // Closes the response stream and releases the connection, also after a failure.
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    public void bindToImageView(ImageView iv, String url,byte[] bytes) {
        // Check we are still needed, view may have been recycled

        if (iv.getTag() == null) {
            try {
                GifDrawable gifDrawable=new GifDrawable(bytes);
                iv.setBackgroundDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
