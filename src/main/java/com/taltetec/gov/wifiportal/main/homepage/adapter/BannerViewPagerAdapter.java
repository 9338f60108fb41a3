/*
 * Drives the home-page banner pager: one center-cropped image page per BannerInfo, and one
 * selectable dot per entry in the indicator group. setList rebuilds the dots and pages, then
 * re-syncs the selected dot. The adapter is also a page-change listener, so once registered on the
 * pager, onPageSelected marks the dot whose index equals the page. Clicking a page opens its
 * banner address with ACTION_VIEW when that address is not empty.
 */
package com.taltetec.gov.wifiportal.main.homepage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.main.homepage.bean.BannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告轮播：每页一张图片，指示器中每页一个圆点，点击打开广告链接
 */
public class BannerViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private Activity mActivity;
    private ViewPager mViewPager;
    private ViewGroup mIndicators;
    private List<BannerInfo> mList = new ArrayList<>();

    public BannerViewPagerAdapter(Activity activity, ViewPager viewPager, ViewGroup indicators) {
        mActivity = activity;
        mViewPager = viewPager;
        mIndicators = indicators;
    }

    public void setList(List<BannerInfo> list) {
        // A null list becomes an empty one, so getCount and the dot loop never see null.
        mList = list == null ? new ArrayList<BannerInfo>() : list;
        // Old dots are dropped first so the dot count always equals the list size; two calls with
        // 3 banners leave 3 dots, not 6.
        mIndicators.removeAllViews();
        for (int i = 0; i < mList.size(); i++) {
            ImageView dot = new ImageView(mActivity);
            dot.setPadding(5, 5, 5, 5);
            dot.setImageResource(R.drawable.selector_dot_index);
            mIndicators.addView(dot);
        }
        // The pager rebuilds its pages first. The current dot is then selected by hand, because
        // the pager reports no page change when the index stays the same, for example 0 before and
        // after.
        notifyDataSetChanged();
        onPageSelected(mViewPager.getCurrentItem());
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BannerInfo info = mList.get(position);
        ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(mActivity).load(info.getBannerImgUrl()).error(R.mipmap.ic_banner_default).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty address leaves the banner as a plain image; clicks do nothing.
                if (!TextUtils.isEmpty(info.getBannerAddress())) {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getBannerAddress())));
                }
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page be destroyed and recreated after notifyDataSetChanged, so
        // a new list takes effect on pages already shown.
        return POSITION_NONE;
    }

    @Override
    public void onPageSelected(int position) {
        // Every dot is set, not only the new one, so the previous selection is cleared; a position
        // past the last dot selects none.
        for (int i = 0; i < mIndicators.getChildCount(); i++) {
            mIndicators.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
