/*
 * Draws a vertical column of text entries, one per equal-height row, and turns touches on it into
 * a selected entry. A pre-draw listener recomputes the content size and row height before each
 * frame. Both onDraw and dispatchTouchEvent read that row height, so drawing and hit-testing share
 * one layout. During a gesture each newly touched row is shown in an optional TextView and passed
 * to the listener. oldChoose suppresses repeats until the finger lifts, cancels or moves above the
 * content.
 */
package com.taltetec.gov.wifiportal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.taltetec.gov.wifiportal.R;

/**
 * 滑动的字母条
 */
public class SlideBarView extends View {

   public CharSequence[] textArray;

   private OnTouchingTextChangedListener onTouchingTextChangedListener;
   private TextPaint textPaint;
   /**
    * Sets the row count; init and setTextArray keep it equal to textArray.length once an array
    * exists.
    */
   private int textNum = 28;
   /**
    * Holds -1 when nothing has been reported since the last release, so the first row touched is
    * always reported.
    */
   private int oldChoose = -1;
   private int height = 0;
   private int width = 0;
   private TextView mTextDialog;
   private int singleHeight = 0;

   public SlideBarView(Context context) {
      super(context);
      init(null);
   }

   public SlideBarView(Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      init(attrs);
   }

   public SlideBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      init(attrs);
   }

   private void init(AttributeSet attrs) {
      textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
      textPaint.setTypeface(Typeface.DEFAULT_BOLD);
      textPaint.setAntiAlias(true);
      TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SlideBarView);
      textArray = a.getTextArray(R.styleable.SlideBarView_sbTextArray);
      if (textArray != null) {
         textNum = textArray.length;
         // Colour and size are read only when the attributes supply an array, so an array given
         // only through setTextArray draws with the paint's own defaults.
         textPaint.setColor(a.getColor(R.styleable.SlideBarView_sbTextColor, Color.WHITE));
         // getDimension returns pixels, so a missing size attribute means 24 px.
         textPaint.setTextSize(a.getDimension(R.styleable.SlideBarView_sbTextSize, 24));
      }
      a.recycle();

      // Registered with or without entries from the attributes, since setTextArray may supply them.
      this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
         @Override
         public boolean onPreDraw() {
            // Measured before every frame, so a resize or a new entry count from setTextArray
            // gives fresh rows.
            height = getHeight() - getPaddingTop() - getPaddingBottom();
            width = getWidth() - getPaddingLeft() - getPaddingRight();
            // Row height uses integer division, so leftover pixels collect below the last
            // entry; for example a height of 290 with 28 entries gives rows of 10 with 10
            // pixels unused. An empty array set in code gives no rows.
            singleHeight = textNum == 0 ? 0 : height / textNum;
            return true;
         }
      });
   }

   public void setTextView(TextView mTextDialog) {
      this.mTextDialog = mTextDialog;
   }

   public void setTextArray(CharSequence[] textArray) {
      // A null array is ignored and the current entries stay; the row height follows on the next
      // pre-draw.
      if (textArray != null) {
         this.textArray = textArray;
         textNum = textArray.length;
         invalidate();
      }
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (textArray != null) {
         for (int i = 0; i < textArray.length; i++) {
            float textWidth = Layout.getDesiredWidth(textArray[i], textPaint);
            Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
            // Halving this offsets the baseline so the glyph box is centred on the row middle; for
            // example top -30 and bottom 8 give 22, and a 40 px first row puts the baseline at 20
            // + 11 = 31.
            float baselineY = -(fmi.bottom + fmi.top);
            float xPos = getPaddingLeft() + width / 2 - textWidth / 2;
            float yPos = (singleHeight * i + singleHeight / 2 + baselineY / 2) + getPaddingTop();
            canvas.drawText(textArray[i].toString(), xPos, yPos, textPaint);
         }
      }
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent event) {
      if (textArray != null) {
         float y = event.getY() - getPaddingTop();
         if (y >= 0) {
            // For example y = 95 with 10 px rows gives row 9; touches below the last row give an
            // index past the end, which the range check rejects.
            final int choose = (int) (y / singleHeight);
            switch (event.getAction()) {
               // Covers down, move and every other action, so the view stays pressed even outside
               // the rows.
               default:
                  if (oldChoose != choose && choose >= 0 && choose < textArray.length) {
                     if (mTextDialog != null) {
                        mTextDialog.setText(textArray[choose]);
                        mTextDialog.setVisibility(View.VISIBLE);
                     }
                     if (onTouchingTextChangedListener != null) {
                        onTouchingTextChangedListener.onTouchingTextChanged(textArray[choose]);
                     }
                     oldChoose = choose;
                  }
                  setPressed(true);
                  break;
               case MotionEvent.ACTION_CANCEL:
               case MotionEvent.ACTION_UP:
                  // Resetting lets the same row be reported again on the next gesture.
                  oldChoose = -1;
                  if (mTextDialog != null) {
                     mTextDialog.setVisibility(View.INVISIBLE);
                  }
                  setPressed(false);
                  break;
            }
         } else {
            // A touch above the top padding is handled like a release.
            oldChoose = -1;
            if (mTextDialog != null) {
               mTextDialog.setVisibility(View.INVISIBLE);
            }
            setPressed(false);
         }
      }
      // super is never called, so onTouchEvent and any touch listener set on this view never run,
      // and every event is consumed.
      return true;
   }

   public void setOnTouchingTextChangedListener(OnTouchingTextChangedListener onTouchingTextChangedListener) {
      this.onTouchingTextChangedListener = onTouchingTextChangedListener;
   }

   /**
    * Receives the entry text each time the touched row changes.
    */
   public interface OnTouchingTextChangedListener {
      public void onTouchingTextChanged(CharSequence text);

   }
}
