/*
 * Activity base combining the search bar with a RecyclerView found by the id swipe_target;
 * initData sets the subclass's layout manager and an adapter created over this activity's list.
 * When the layout lacks that view, no adapter is installed and getListRv stays null.
 */
package com.taltetec.gov.wifiportal.base;

import android.support.v7.widget.RecyclerView;

import com.taltetec.gov.wifiportal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView列表，子类不能再定义swipe_target的Id的控件
 */
public abstract class CustomListSearchActivity<T> extends CustomSearchActivity {
    private List<T> list = new ArrayList<>();
    private RecyclerView listRv;

    @Override
    protected void initViews() {
        listRv = (RecyclerView) findViewById(R.id.swipe_target);
    }

    @Override
    protected void initViewsListener() {

    }

    @Override
    protected void initData() {
        if (listRv != null) {
            listRv.setLayoutManager(getLayoutManager());
            listRv.setAdapter(getAdapter(list));
        }
    }

    @Override
    protected void destroyTasks() {

    }

    public abstract CustomListAdapter<T> getAdapter(List<T> list);

    public abstract RecyclerView.LayoutManager getLayoutManager();

    public RecyclerView getListRv() {
        return listRv;
    }

    public List<T> getList() {
        return list;
    }
}
