/*
 * Fragment base that shows a RecyclerView with the id swipe_target: initViews looks it up, and
 * initData installs the subclass's layout manager and an adapter built over the fragment's own
 * list. If the layout has no such view, initData does nothing and getListRv returns null.
 */
package com.taltetec.gov.wifiportal.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taltetec.gov.wifiportal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView列表，子类不能再定义swipe_target的Id的控件
 */
public abstract class CustomListFragment<T> extends CustomFragment {
    /**
     * Handed to getAdapter, so a subclass can back its adapter with this same list.
     */
    private List<T> list = new ArrayList<>();
    private RecyclerView listRv;

    @Override
    protected void initViews(View v) {
        listRv = (RecyclerView) v.findViewById(R.id.swipe_target);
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
