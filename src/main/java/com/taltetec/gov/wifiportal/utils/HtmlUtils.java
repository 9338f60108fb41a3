/*
 * Shows HTML in a TextView with remote images and clickable images. getHTMLImageGetter returns an
 * ImageGetter that hands Html a placeholder URLDrawable at once and fills it when Glide delivers
 * the bitmap. It then sets the text again so the span is laid out at the new size.
 * MlinkMovementMethod maps touches to text offsets and sends taps on ImageSpans to a listener,
 * falling back to ClickableSpans and then the default link handling. HtmlImageHanderTag turns a
 * closing video tag into an ImageSpan whose source is read from the XML reader.
 */
package com.taltetec.gov.wifiportal.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.taltetec.eframe.utils.ImageUtils;
import com.taltetec.eframe.utils.LOG;
import com.taltetec.gov.wifiportal.R;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * Description :富文本处理工具
 */
public class HtmlUtils {

    public static Html.ImageGetter getHTMLImageGetter(TextView textview){
        return new HtmlImageGetter(textview);
    }

    private static class HtmlImageGetter implements Html.ImageGetter {
        private static final String TAG = HtmlImageGetter.class.getName();
        private TextView mTextView;
        private int mScreenWidth;
        private int mScreenHeight;

        public HtmlImageGetter(TextView textView) {
            this.mTextView = textView;
            // The usable width is the display width minus 20dp and the height is the full display
            // height; both cap the image bounds in onResourceReady.
            mScreenWidth = textView.getResources().getDisplayMetrics().widthPixels - (int) ImageUtils.dip2px(textView.getContext(),20);
            mScreenHeight = textView.getResources().getDisplayMetrics().heightPixels;

        }
        @Override
        public Drawable getDrawable(String source) {
            LOG.i(TAG,"  ---  ---  getDrawable ||source:"+source);
            // Html uses the returned drawable immediately, so an empty URLDrawable is returned now
            // and filled later by MySimpleTarget. Glide uses ic_default as both the placeholder
            // and the error image.
            URLDrawable mURLDrawable = new URLDrawable();
            // get the actual source
            Glide.with(mTextView.getContext())
                    .load(source)
                    .asBitmap()
                    .error(R.mipmap.ic_default)
                    .placeholder(R.mipmap.ic_default)
                    .into( new MySimpleTarget(mURLDrawable,mTextView));
            // return reference to URLDrawable which will asynchronously load the image specified in the src tag
            return mURLDrawable;
        }

        /**
         * Wraps the drawable set after loading, so the span Html already holds can show it without
         * being replaced.
         */
        class URLDrawable extends BitmapDrawable{
            // the drawable that you need to set, you could set the initial drawing
            // with the loading image if you need to
            protected Drawable drawable;
            protected BitmapDrawable videoDrawable;

            public Bitmap bitmap;

            @Override
            public void draw(Canvas canvas) {
                // When videoDrawable is set, c is a new canvas over result, a bitmap the size of
                // drawable's bitmap. result holds that bitmap with the video bitmap drawn at
                // (10,10), and the draws below go to c instead of canvas. This path casts drawable
                // to BitmapDrawable, so it must be one.
                Canvas c = null;

                if(videoDrawable != null){
                    Bitmap bitmap = ((BitmapDrawable)this.drawable).getBitmap();
                    Bitmap result = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),bitmap.getConfig());
                    c = new Canvas(result);
                    c.drawBitmap(bitmap,new Matrix(),new Paint());

                    Bitmap videoBitmap = videoDrawable.getBitmap();
                    c.drawBitmap(videoBitmap,10,10,new Paint());
                }
                if (this.drawable != null) {
                   if(c != null){
                       this.drawable.draw(c);
                   }else {
                       this.drawable.draw(canvas);
                   }
                }

                if (this.bitmap != null) {
                    if(c != null) {
                        c.drawBitmap(this.bitmap, 0, 0, this.getPaint());
                    }else {
                        canvas.drawBitmap(this.bitmap, 0, 0, this.getPaint());
                    }

                }
            }
        }


        class MySimpleTarget extends SimpleTarget<Bitmap> {

            private URLDrawable mURlDrawable;
            private TextView mTextView;
            private Rect mBounds;

            public MySimpleTarget(URLDrawable urLDrawable, TextView textView) {
                this.mURlDrawable = urLDrawable;
                this.mTextView = textView;

                // The default bounds are a 16:9 box inset by 10px; with a usable width of 1040
                // they are (10,10,1030,575), since 1040*9/16 = 585.
                mBounds = new Rect(10,10,HtmlImageGetter.this.mScreenWidth-10,HtmlImageGetter.this.mScreenWidth*9/16-10);
            }
            public MySimpleTarget(URLDrawable urLDrawable, TextView textView,Rect bounds) {
                this.mURlDrawable = urLDrawable;
                this.mTextView = textView;
                this.mBounds = bounds;
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                LOG.e(TAG,"  ---  ---  onLoadFailed  || Width:"+errorDrawable.getBounds().width()+"source, Height:"+errorDrawable.getBounds().height());
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                LOG.i(TAG,"  ---  ---  onLoadStarted  ");
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                LOG.i(TAG,"  ---  ---  onResourceReady  ||ScreenWidth:"+mScreenWidth+" , ScreenHeight:"+mScreenHeight);
                LOG.i(TAG,"  ---  ---  onResourceReady  ||img source, Width:"+resource.getWidth()+" ,source, Height:"+resource.getHeight());
                if (resource != null) {
                        BitmapDrawable mDrawable = new BitmapDrawable(mTextView.getContext().getResources(), resource);
                        int resW = resource.getWidth()*2;
                        int resH = resource.getHeight()*2;
                        // Images are drawn at twice their pixel size when that fits; otherwise
                        // they take the full usable width, with the height scaled by the same
                        // ratio. For example, with a usable width of 1040, a 300x200 bitmap gets
                        // (10,10,600,400). An 800x600 one doubles to 1600x1200 and gets
                        // (10,10,1030,770), since 1040*1200/1600 = 780.
                        if (resW <= mScreenWidth && resH <= mScreenHeight) {
                            mDrawable.setBounds(10,10,resW,resH);
                        } else {
                            mDrawable.setBounds(10,10,mScreenWidth-10,mScreenWidth*resH/resW-10);
                        }
                        // The outer drawable takes the same bounds, so the span measures the new
                        // size.
                        mURlDrawable.setBounds(mDrawable.getBounds());
                        mURlDrawable.drawable = mDrawable;
                        mTextView.invalidate();
                        // invalidate only redraws; setting the text again makes the TextView
                        // measure its spans again, so the line height grows to fit the loaded
                        // image.
                        mTextView.setText(mTextView.getText());

                }
            }
        }
    }

    public static MlinkMovementMethod getLinkMovementMethod(){

        return MlinkMovementMethod.getInstance();
    }

    public static class MlinkMovementMethod extends LinkMovementMethod{
        /**
         * One shared instance, so a listener set through getInstance applies to every TextView
         * using it.
         */
        private static  MlinkMovementMethod sInstance;
        private ImageClickListenr listenr;
        public MlinkMovementMethod(){
            super();
        }

        public static MlinkMovementMethod getInstance(){
            if (sInstance == null)
                sInstance = new MlinkMovementMethod();
            return sInstance;
        }
        public interface ImageClickListenr{
            void onClick(View v,String source);
        }
        public void setImageClickListener(ImageClickListenr l){
            listenr = l;
        }



        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // Only DOWN and UP are handled here; other actions go to LinkMovementMethod.
            boolean result = true;
            int action  = event.getAction();

            if(action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN){
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point to layout coordinates by subtracting padding and adding
                // scroll, so offsets stay correct in a scrolled view.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Image spans take priority over clickable spans at the same offset, and only the
                // first span found is used.
                ImageSpan[] imgLink = buffer.getSpans(off, off, ImageSpan.class);

                if (imgLink.length != 0) {
                    ImageSpan mImageSpan = imgLink[0];
                    // DOWN selects the span's text range and UP fires the listener with the span's
                    // source, so a tap delivers both events over the span.
                    if (action == MotionEvent.ACTION_UP) {
                        if(listenr != null)
                        listenr.onClick(widget,mImageSpan.getSource());
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(mImageSpan), buffer.getSpanEnd(mImageSpan));
                    }
                }else {
                    Selection.removeSelection(buffer);
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                        }
                    } else {
                        // With no span under the touch, the selection is cleared and the default
                        // handling decides the result.
                        Selection.removeSelection(buffer);
                        result = super.onTouchEvent(widget, buffer, event);
                    }
                }
            }else {
                result = super.onTouchEvent(widget, buffer, event);
            }
            return result;
        }
    }


    private static class HtmlImageHanderTag implements Html.TagHandler{

        /**
         * Called when an HTML tag is encountered.
         *
         * @param opening
         * @param tag
         * @param output
         * @param xmlReader
         */
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // contentIndex stays 0, so on a closing video tag everything written to output so far
            // becomes the text of one ImageSpan.
            int contentIndex = 0;
            if (tag.equalsIgnoreCase("video")) {
                String video = null;
                try {
                    // The source is read as an XMLReader property named "video"; if the reader
                    // rejects that property, video stays null.
                    video = (String)xmlReader.getProperty("video");
                } catch (SAXNotRecognizedException e) {
                    e.printStackTrace();
                } catch (SAXNotSupportedException e) {
                    e.printStackTrace();
                }
                if (opening) {

                } else {
                    // iLength is taken before the object replacement character is appended, so
                    // content excludes that character and the span covers only the earlier text.
                    // The span gets a null drawable and video as its source, which
                    // MlinkMovementMethod passes to its listener on tap.
                    final int iLength = output.length();
                    output.append("\uFFFC");
                    String content = output.subSequence(contentIndex,iLength).toString();
                    SpannableString spanStr = new SpannableString(content);
                    Drawable d = null;
                    spanStr.setSpan(new ImageSpan(d,video)   ,0,content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    output.replace(contentIndex,iLength,spanStr);
                }
            }
        }
    }
}
