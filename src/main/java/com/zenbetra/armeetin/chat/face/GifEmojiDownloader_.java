/*
 * Runs GifEmojiDownloader's work on the right threads. displayGif queues the download on
 * BackgroundExecutor, and bindToImageView posts the view update to a Handler on the main looper,
 * because views may only be changed there. getInstance_ makes a new instance on every call.
 */
package com.zenbetra.armeetin.chat.face;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.androidannotations.api.BackgroundExecutor;

public final class GifEmojiDownloader_
    extends GifEmojiDownloader
{

    private Context context_;
    /**
     * Tied to the main looper, so posted runnables run on the UI thread, whatever thread calls
     * bindToImageView.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private GifEmojiDownloader_(Context context) {
        context_ = context;
        init_();
    }

    public static GifEmojiDownloader_ getInstance_(Context context) {
        return new GifEmojiDownloader_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void bindToImageView(final ImageView iv, final String url, final byte[] bytes) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GifEmojiDownloader_.super.bindToImageView(iv, url, bytes);
            }

        });
    }

    @Override
    public void displayGif(final String url,final ImageView imageView) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GifEmojiDownloader_.super.displayGif(url, imageView);
                } catch (Throwable e) {
                    // The superclass already catches Exception, so what reaches this line is
                    // mainly an Error, which is passed to the default uncaught-exception handler
                    // as if this thread had thrown it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
