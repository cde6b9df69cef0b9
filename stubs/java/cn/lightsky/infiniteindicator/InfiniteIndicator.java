// Stand-in for the InfiniteIndicator banner library: a ViewPager of pictures with the current page's title,
// tap calls the page's listener, start() advances a page every few seconds (wrapping if infinite).
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.lightsky.infiniteindicator.page.Page;

public class InfiniteIndicator extends FrameLayout {
    public enum IndicatorPosition {
        Center_Bottom(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        final int gravity;

        IndicatorPosition(int gravity) { this.gravity = gravity; }
    }

    private static final long DELAY = 3000;
    private final List<Page> pages = new ArrayList<>();
    private final ViewPager pager;
    private final TextView title;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoader imageLoader;
    private boolean infinite;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            int next = pager.getCurrentItem() + 1;
            if (next >= pages.size()) {
                if (!infinite) return;
                next = 0;
            }
            pager.setCurrentItem(next);
            handler.postDelayed(this, DELAY);
        }
    };

    public InfiniteIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() { return pages.size(); }

            @Override
            public boolean isViewFromObject(View view, Object object) { return view == object; }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final Page page = pages.get(position);
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (imageLoader != null) imageLoader.load(getContext(), image, page.res);
                image.setOnClickListener(v -> {
                    if (page.onPageClickListener != null) page.onPageClickListener.onPageClick(position, page);
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { showTitle(); }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(0x66000000);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setPosition(IndicatorPosition position) {
        ((LayoutParams) title.getLayoutParams()).gravity = position.gravity;
        title.requestLayout();
    }

    @SuppressWarnings("deprecation")
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.setOnPageChangeListener(listener);
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public void addPages(List<Page> newPages) {
        pages.addAll(newPages);
        pager.getAdapter().notifyDataSetChanged();
        showTitle();
    }

    public List<Page> getPages() {
        return Collections.unmodifiableList(pages);
    }

    public void start() {
        handler.removeCallbacks(advance);
        if (pages.size() > 1) handler.postDelayed(advance, DELAY);
    }

    public void stop() {
        handler.removeCallbacks(advance);
    }

    private void showTitle() {
        int i = pager.getCurrentItem();
        title.setText(i < pages.size() ? pages.get(i).data : "");
    }
}
