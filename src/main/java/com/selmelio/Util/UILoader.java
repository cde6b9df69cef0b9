package com.selmelio.Util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Banner image loader for InfiniteIndicator, backed by Universal Image Loader (set up in the App class).
 */
public class UILoader implements cn.lightsky.infiniteindicator.ImageLoader {

    @Override
    public void load(Context context, ImageView targetView, Object res) {
        ImageLoader.getInstance().displayImage(String.valueOf(res), targetView);
    }
}
