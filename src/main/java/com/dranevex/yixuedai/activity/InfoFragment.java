/*
 * Shows the same three-image swipeable banner as the home screen, without auto-advance or any
 * other content. initViews stores the host activity before calling initBanner, because initBanner
 * uses it as the context for the banner ImageViews.
 */
package com.dranevex.yixuedai.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dranevex.inject.ContentView;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.widget.ChildViewPager;

import java.util.ArrayList;

@ContentView(layoutId = R.layout.fragment_info)
public class InfoFragment extends BaseFragment {

    @ViewId(viewId = R.id.pager_banner)
    private ChildViewPager bannerPager;
    /**
     * Drawable ids of the pages; initBanner reads indexes 0 to 2 directly, so at least three
     * entries are required.
     */
    private int[] bannerImages;

    /**
     * Set in initViews; it is null until then, so initBanner must not run earlier.
     */
    private BaseActivity activity;

    public InfoFragment() {
        bannerImages = new int[]{R.drawable.bn1, R.drawable.bn2, R.drawable.bn3};
    }

    /**
     * Builds one ImageView per drawable and a PagerAdapter whose page count is the size of that
     * list, then selects page 0.
     */
    private void initBanner() {
        ImageView innerView = new ImageView(activity);
        innerView.setImageResource(bannerImages[0]);
        ImageView innerView2 = new ImageView(activity);
        innerView2.setImageResource(bannerImages[1]);
        ImageView innerView3 = new ImageView(activity);
        innerView3.setImageResource(bannerImages[2]);

        final ArrayList<ImageView> views = new ArrayList<>();

        views.add(innerView);
        views.add(innerView2);
        views.add(innerView3);

        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are a fixed set of ImageViews, so destroyItem() must remove each one before the
                // pager can add it again.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so identity comparison
                // matches a page to its view.
                return view == object;
            }

            @Override
            public int getCount() {
                return views.size();
            }
        };
        bannerPager.setAdapter(adapter);
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
        bannerPager.setCurrentItem(0);
    }

    @Override
    public void initViews() {
        activity = (BaseActivity) getActivity();

        initBanner();

    }
}
