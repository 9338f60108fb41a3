/*
 * Feeds a ViewPager one full-size ImageView per string in the list. Glide loads each string, which
 * may be a URL or a local path, and shows a default image if loading fails. The pager creates and
 * removes pages as it needs them. changeView swaps in a new list, and because getItemPosition
 * always answers POSITION_NONE, every existing page is rebuilt, so removed entries disappear.
 */
package com.taltetec.gov.wifiportal.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taltetec.gov.wifiportal.R;

import java.util.List;

/**
 * 图片浏览适配器，每页一张图片（网络地址或本地路径）
 */
public class PhotosAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mList;

    public PhotosAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    /**
     * 列表变化（如删除）后刷新页面
     */
    public void changeView(List<String> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager never calls instantiateItem for it.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the ImageView itself, returned from instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(mContext).load(mList.get(position)).error(R.mipmap.ic_default).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 让已删除的页面在 notifyDataSetChanged 后被移除
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
