/*
 * Shows either one image from KEY_URL or a list of images from KEY_PHOTOS in a swipeable pager,
 * with a row of dot indicators and an "n/total" title that follow the current page. When
 * KEY_ALLOW_DELETE is set, the title bar's right button opens a bottom sheet that deletes the
 * current photo from the shared list, then refreshes adapter, title and dots. On leaving, if any
 * photo was deleted, the remaining list is returned under KEY_PHOTOS with RESULT_OK.
 */
package com.taltetec.gov.wifiportal.base;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taltetec.eframe.view.ViewInjectUtils;
import com.taltetec.eframe.view.annotation.ViewInject;
import com.taltetec.gov.wifiportal.R;
import com.taltetec.gov.wifiportal.widget.BaseBottomView;
import com.taltetec.gov.wifiportal.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览/编辑页
 */
public class PhotosActivity extends CustomActivity implements ViewPager.OnPageChangeListener {

    /**
     * 展示单个图片传递过来的URL参数，String类型
     */
    public static final String KEY_URL = "key_url";
    /**
     * 展示多个图片传递过来的列表参数，List<String>类型
     */
    public static final String KEY_PHOTOS = "key_photos";
    /**
     * 展示多个图片传递过来的位置参数，int类型
     */
    public static final String KEY_INDEX = "key_index";
    /**
     * 展示多个图片传递过来的操作状态参数，boolean类型
     */
    public static final String KEY_ALLOW_DELETE = "key_allow_delete";

    private PhotosAdapter mAdapter;
    @ViewInject(R.id.vp_photos)
    private HackyViewPager photosVp;
    @ViewInject(R.id.ll_index)
    private LinearLayout indexLl;

    /**
     * Backs the pager adapter; deletions remove from this list and the same list is then passed to
     * the adapter.
     */
    public List<String> mList;

    /**
     * Set by the first deletion so onBackPressed returns the shortened list.
     */
    private boolean isDelete = false;
    private BaseBottomView baseBottomView;

    @Override
    protected int loadLayout() {
        return R.layout.activity_photos;
    }

    @Override
    protected void initViews() {
        ViewInjectUtils.inject(this);
    }

    @Override
    protected void initViewsListener() {
        photosVp.addOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        hideBaseLayoutBg();
        setBaseLeftViewOnlyText(R.string.back);
        // Placeholder title until the extras are read.
        setBaseTitle(String.format(getString(R.string.image_show_style), 0, 0));

        int index = 0;
        if (getIntent().hasExtra(KEY_URL)) {
            // 单张图片展示
            mList = new ArrayList<>();
            mList.add(getIntent().getStringExtra(KEY_URL));
            setBaseTitle(String.format(getString(R.string.image_show_style), 1, 1));
        } else if (getIntent().hasExtra(KEY_PHOTOS)) {
            // 多张图片展示
            mList = getIntent().getStringArrayListExtra(KEY_PHOTOS);
            // Starting page; defaults to 0 when no index is given.
            index = getIntent().getIntExtra(KEY_INDEX, 0);
            if (mList != null) {
                boolean allowDelete = getIntent().getBooleanExtra(KEY_ALLOW_DELETE, false);
                if (allowDelete) {
                    setBaseRightImgBtnBg(R.mipmap.ic_delete);
                    showBaseRightImgBtn();
                    setBaseTitle(String.format(getString(R.string.image_show_style), index + 1, mList.size()));
                } else {
                    // Without deletion the whole title bar is hidden, leaving the dots as the only
                    // position display.
                    dismissBaseTitleLayout();
                }

                indexLl.removeAllViews();
                // One dot per photo; the single-image case builds no dots.
                for(int i = 0 ; i < mList.size() ; i++) {
                    ImageView img = new ImageView(PhotosActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    img.setLayoutParams(params);
                    img.setPadding(5, 5, 5, 5);
                    img.setImageResource(R.drawable.selector_dot_index);
                    indexLl.addView(img);
                }
                // An index beyond the list selects no dot, while setCurrentItem below clamps the
                // pager to its last page.
                if(index < mList.size())
                indexLl.getChildAt(index).setSelected(true);
            }
        }

        // With no photos the pager and delete sheet are never set up, so the right-button handler
        // finds baseBottomView null and does nothing.
        if (mList == null || mList.size() == 0) return;
        mAdapter = new PhotosAdapter(this, mList);
        // Keeps up to three pages on each side of the current one alive.
        photosVp.setOffscreenPageLimit(3);
        photosVp.setAdapter(mAdapter);
        photosVp.setCurrentItem(index);

        // The sheet is built even when deletion is off, but it is opened only from the right image
        // button, which is shown only when deletion is allowed.
        baseBottomView = new BaseBottomView(this, R.layout.layout_delete_image);
        baseBottomView.setCancelable(true);
        baseBottomView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = photosVp.getCurrentItem();
                mList.remove(index);
                isDelete = true;
                mAdapter.changeView(mList);

                // Deleting the last photo leaves the page; onBackPressed sees the empty list and
                // finishes with the empty result instead of closing the sheet.
                if(mList.size() <= 0){
                    onBackPressed();
                }else{
                    photosVp.setCurrentItem(index);
                    // If the deleted photo was the last one, the position is clamped to the new
                    // last page: with 3 photos at position 2, one delete gives size 2, position 1
                    // and title 2/2.
                    index = photosVp.getCurrentItem();
                    if(index > mList.size() - 1)
                        index = mList.size() - 1;
                    setBaseTitle(String.format(getString(R.string.image_show_style), index + 1, mList.size()));
                    // Dots are identical, so dropping the last one leaves one per remaining photo
                    // before selection is reset.
                    indexLl.removeViewAt(mList.size());
                    for(int i = 0 ; i < mList.size() ; i++){
                        indexLl.getChildAt(i).setSelected(false);
                    }
                    indexLl.getChildAt(index).setSelected(true);
                }
                baseBottomView.dismiss();
            }
        });
        baseBottomView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseBottomView.dismiss();
            }
        });

        baseBottomView.setCancelable(true);
        baseBottomView.setRemoveListener(true);
    }

    @Override
    protected void onBaseRightImgBtnClick() {
        super.onBaseRightImgBtnClick();
        if (baseBottomView != null) {
            baseBottomView.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the delete sheet if open, and only leaves the page on a second press;
        // once the last photo is deleted the page closes at once.
        if (baseBottomView != null && baseBottomView.isShowing() && !mList.isEmpty()) {
            baseBottomView.dismiss();
        } else {
            if (isDelete) {
                Intent intent = new Intent();
                // The result carries a fresh copy of the remaining URLs; without a deletion no
                // result is set.
                intent.putStringArrayListExtra(PhotosActivity.KEY_PHOTOS, new ArrayList<>(mList));
                setResult(RESULT_OK, intent);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void destroyTasks() {}

    @Override
    public void onPageSelected(int position) {
        // Keeps the title count and dot selection in step with swipes and with setCurrentItem
        // calls.
        setBaseTitle(String.format(getString(R.string.image_show_style), position + 1, mList.size()));
        for(int i = 0 ; i < indexLl.getChildCount() ; i++){
            indexLl.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}
}
