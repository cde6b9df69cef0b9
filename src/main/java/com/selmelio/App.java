package com.selmelio;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Starts the image libraries before any screen inflates a SimpleDraweeView or shows the banner, and holds the
 * app's one request queue.
 */
public class App extends Application {
    private RequestQueue queue;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** The app's one Volley queue: every screen adds its requests here, so no screen starts threads that are never stopped. */
    public static RequestQueue queue(Context context) {
        App app = (App) context.getApplicationContext();
        if (app.queue == null) {
            app.queue = Volley.newRequestQueue(app);
        }
        return app.queue;
    }
}
