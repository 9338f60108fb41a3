/*
 * Lists help entries as rows that show only each entry's title, and reports taps through a
 * Callback with the row's position. The list and callback are held as passed to the constructor,
 * and a null list gives zero rows.
 */
package com.taltetec.gov.wifiportal.main.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetec.eframe.view.ViewInjectUtils;
import com.taltetec.eframe.view.annotation.ViewInject;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.main.personal.bean.HelpBean;

import java.util.List;

public class HelpItemAdapter extends RecyclerView.Adapter<HelpItemAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_help_title)
        private TextView mTvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated title field from views inside this row.
            ViewInjectUtils.inject(this, itemView);
        }
    }

    private Context       mContext;
    private List<HelpBean> mHelps;
    private Callback      mCallback;

    public HelpItemAdapter(Context context, List<HelpBean> helps, Callback callback) {
        super();
        mContext = context;
        mHelps = helps;
        mCallback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the item layout's root is not attached here and
        // RecyclerView adds it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_help, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        HelpBean help = mHelps.get(position);
        holder.mTvTitle.setText(help.getTitle());
        // Without a callback the rows get no click listener and cannot be tapped.
        if (mCallback != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time, so it indexes the list as it
                    // was when this row was last bound.
                    mCallback.clickCallback(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mHelps == null ? 0 : mHelps.size();
    }

    public interface Callback {
        public void clickCallback(int position);
    }
}
