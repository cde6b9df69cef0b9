// Stand-in for the InfiniteIndicator banner library: loads a page's picture into its ImageView.
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void load(Context context, ImageView targetView, Object res);
}
