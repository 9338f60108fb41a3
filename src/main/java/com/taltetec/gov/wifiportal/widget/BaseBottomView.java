/*
 * Shows a bottom-anchored panel over the current Activity by adding an inflated overlay to the
 * window's android.R.id.content view and later removing it. The constructor first builds the
 * overlay, then loads the slide animations, and only then inflates the caller's layout into the
 * content container, which must already exist at that point. show adds the overlay and can play
 * the in-animation. dismiss either plays the out-animation, whose end posts the removal, or posts
 * the removal at once. isDismissing blocks repeated dismissal until that posted removal has run,
 * and the optional listener is called after the overlay is gone.
 */
package com.taltetec.gov.wifiportal.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.taltetec.eframe.utils.LOG;
import com.taltetec.gov.wifiportal.R;

public class BaseBottomView {

    private Context context;

    private ViewGroup rootView;
    private ViewGroup contentContainer;
    private ViewGroup decorView;
    private Animation inAnim;
    private Animation outAnim;
    private boolean isDismissing;
    private boolean isRemoveListener;
    private OnDismissListener onDismissListener;
    /**
     * Pins the content container to the bottom at full width. initViews applies these params
     * during construction, so calling setFrameParams afterwards does not change the container that
     * was already built.
     */
    private FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM);
    private boolean isOpenAnim = true;


    public interface OnDismissListener {
        void onDismiss(BaseBottomView bottomView);
    }

    public BaseBottomView(Context context, int layoutRes) {
        this.context = context;
        initViews();
        init();
        LayoutInflater.from(context).inflate(layoutRes, contentContainer);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The context must be an Activity or this cast fails. The overlay is attached under
        // android.R.id.content, not directly to the decor view.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        decorView = (ViewGroup) decorView.findViewById(android.R.id.content);
        // Inflated without attaching, so only show adds it to the tree. The parent is passed only
        // so layout params can be resolved, and they are replaced with match-parent on the next
        // line.
        rootView = (ViewGroup) inflater.inflate(R.layout.layout_basepickerview, decorView, false);
        rootView.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        contentContainer.setLayoutParams(getFrameParams());
        // The container gets the same listener as the backdrop. For the container the listener
        // returns true, so touches on the panel itself are consumed and never dismiss it.
        contentContainer.setOnTouchListener(onCancelableTouchListener);
    }

    private void init() {
        inAnim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
        outAnim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
        // Removal starts only when the out-animation ends, so the panel stays on screen until it
        // has slid away.
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public FrameLayout.LayoutParams getFrameParams() {
        return frameParams;
    }

    public void setFrameParams(FrameLayout.LayoutParams frameParams) {
        this.frameParams = frameParams;
    }

    /**
     * Searches under the content view, so it finds outmost_container only while the overlay is
     * attached. Called before show, it does nothing.
     */
    public void setBackgroundColor(int color) {
        View backgroundView = decorView.findViewById(R.id.outmost_container);
        if (backgroundView != null) {
            backgroundView.setBackgroundColor(color);
        }
    }

    private void dismissView() {
        // Removal is posted rather than done inline, which lets the animation callback finish
        // before the view tree changes. isDismissing is cleared only when this runs, so any
        // dismiss call made before then is ignored.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(rootView);
                isDismissing = false;
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(BaseBottomView.this);
                    // With setRemoveListener(true) the listener is one-shot: it is dropped after
                    // its first call.
                    if (isRemoveListener()) {
                        onDismissListener = null;
                    }
                }
            }
        });
    }

    /**
     * 显示底部View
     */
    public void show() {
        // has a parent, it has been shown
        if (isShowing()) {
            return;
        }
        // isShown also checks the view's ancestors, so isShowing can be false while the root is
        // still a child of the content view, for example while a removal is still pending. The
        // index check catches that case.
        if (decorView.indexOfChild(rootView) != -1) {
            LOG.w("BaseBoottom", "rootView is already has a parent [\u5df2\u7ecf\u5b58\u5728]");
            return;
        }
        decorView.addView(rootView);
        if (isOpenAnim) {
            contentContainer.startAnimation(inAnim);
        }
    }

    public boolean isShowing() {
        return isExistRootView();
    }

    private boolean isExistRootView() {
        return rootView != null && rootView.isShown();
    }

    /**
     * Dismissing a panel that was never shown still notifies the listener.
     */
    public void dismiss() {
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        // A panel not on screen never runs the out-animation, so it is removed at once.
        if (isOpenAnim && isShowing()) {
            contentContainer.startAnimation(outAnim);
        } else {
            dismissView();
        }
    }

    /**
     * 是否正在消失
     */
    public boolean isDismissing() {
        return isDismissing;
    }


    public boolean isRemoveListener() {
        return isRemoveListener;
    }

    public void setRemoveListener(boolean removeListener) {
        isRemoveListener = removeListener;
    }

    /**
     * dismiss 事件的监听
     */
    public BaseBottomView setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    /**
     * 点击空白处是否消失
     */
    public BaseBottomView setCancelable(boolean isCancelable) {
        // The backdrop gets a touch listener only through this call. Until setCancelable(true) is
        // called, tapping outside the panel does nothing.
        View view = rootView.findViewById(R.id.outmost_container);
        if (isCancelable) {
            view.setOnTouchListener(onCancelableTouchListener);
        } else {
            view.setOnTouchListener(null);
        }
        return this;
    }


    /**
     * For any view other than the container, dismissal starts on ACTION_DOWN. The listener returns
     * false so the event still reaches that view's normal handling.
     */
    private final View.OnTouchListener onCancelableTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == contentContainer) {
                return true;
            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return false;
            }
        }
    };


    /**
     * 查找View
     */
    public View findViewById(int id) {
        // Searches only the caller's inflated content, not the backdrop.
        return contentContainer.findViewById(id);
    }

    /**
     * 获取内容根布局
     */
    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    /**
     * With animation off, show and dismiss add and remove the overlay without animating.
     */
    public void setOpenAnim(boolean openAnim) {
        isOpenAnim = openAnim;
    }
}
