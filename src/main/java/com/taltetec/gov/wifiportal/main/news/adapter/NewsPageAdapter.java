/*
 * Turns a category list into swipeable pages, one NewsListFragment per category, with the
 * category's title as the tab title. Each fragment gets its NewsCategory under "newsCategory".
 * update swaps the data and notifies the pager, and getItemPosition returns POSITION_NONE, so
 * every existing page is dropped and rebuilt from the new categories.
 */
package com.taltetec.gov.wifiportal.main.news.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.taltetec.gov.wifiportal.main.news.NewsListFragment;
import com.taltetec.gov.wifiportal.main.news.bean.NewsCategory;

/**
 * @类描述 -- 新闻主页PageAdapter
 */
public class NewsPageAdapter extends FragmentStatePagerAdapter {

    /**
     * A null value, a missing or an empty category list all give zero pages.
     */
    private NewsCategory.NewsCategoryList mData;
    private FragmentManager mFragmentManager;

    public NewsPageAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    public NewsPageAdapter(FragmentManager fm, NewsCategory.NewsCategoryList data) {
        this(fm);
        this.mData = data;
    }

    public void update(NewsCategory.NewsCategoryList data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        if (mData == null || mData.getNewsCategories() == null || mData.getNewsCategories().isEmpty()) {
            // When there is no data getCount is 0, so the pager does not normally ask for an item
            // here.
            return null;
        }
        NewsCategory newsCategory = mData.getNewsCategories().get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("newsCategory", newsCategory);
        return NewsListFragment.newInstance(bundle);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mData == null || mData.getNewsCategories() == null || mData.getNewsCategories().isEmpty()) {
            // Without categories, the base class supplies the title.
            return super.getPageTitle(position);
        }
        NewsCategory newsCategory = mData.getNewsCategories().get(position);
        return newsCategory.getTitle();
    }

    @Override
    public int getCount() {
        return (mData == null || mData.getNewsCategories() == null || mData.getNewsCategories().isEmpty()) ? 0 : mData.getNewsCategories().size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager rebuild all fragments after update, instead
        // of reusing pages made for the old category list.
        return POSITION_NONE;
    }

}
