/*
 * Base RecyclerView adapter that keeps its items in one list and calls notifyDataSetChanged after
 * each change that actually alters or replaces the contents; subclasses create and bind the view
 * holders. The list passed to the constructor is stored, not copied, so the caller's list and the
 * adapter's contents are the same object. The click listener is only stored here, for subclasses
 * to read through getOnItemClickListener.
 */
package com.taltetec.gov.wifiportal.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomListAdapter<T> extends RecyclerView.Adapter {
    private List<T> list = new ArrayList<>();
    private Context context;
    private OnItemClickListener onItemClickListener;

    public CustomListAdapter(Context context, @NonNull List<T> list) {
        this.context = context;
        // Replaces the initial empty list, so later add and remove calls change the caller's list
        // too.
        this.list = list;
    }

    /**
     * A null or empty argument leaves the current items in place; use clearList to empty the
     * adapter. The adapter's own list is kept as it is.
     */
    public void setList(List<T> tempList) {
        if (tempList != null && !tempList.isEmpty()) {
            // When the caller passes the adapter's own list, clearing first would empty the source
            // before addAll, so only a refresh is done.
            if (tempList != list) {
                list.clear();
                list.addAll(tempList);
            }
            notifyDataSetChanged();
        }
    }

    public void addList(List<T> tempList) {
        if (tempList != null && !tempList.isEmpty()) {
            list.addAll(tempList);
            notifyDataSetChanged();
        }
    }

    public void addItem(T t) {
        if (t != null) {
            list.add(t);
            notifyDataSetChanged();
        }
    }

    public void removeItem(T t) {
        if (t != null && getItemCount() != 0) {
            list.remove(t);
            notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored without notifying; getItem has no such check.
        if (position >= 0 && position < getList().size()) {
            list.remove(position);
            notifyDataSetChanged();
        }
    }

    public void clearList() {
        list.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return getList().get(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public Context getContext() {
        return context;
    }

    public List<T> getList() {
        return list;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
