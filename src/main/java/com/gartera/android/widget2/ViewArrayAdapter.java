/*
 * PagerAdapter over a fixed array of views. Each page's view is itself the page key: it is added
 * to the container when instantiated and removed when destroyed, so isViewFromObject is plain
 * identity.
 */
package com.gartera.android.widget2;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class ViewArrayAdapter extends PagerAdapter {
    private final View[] views;

    public ViewArrayAdapter(View[] views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object item) {
        container.removeView((View) item);
    }

    @Override
    public int getCount() {
        return views.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same View instance is reused for its position, so it must not already have another
        // parent when added.
        View view = views[position];
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
