/*
 * A single scroll offset in pixels, mOffset, drives the wheel: item i is centred when mOffset is i
 * times the item height. moveTo clamps the offset, works out the current item by rounding and
 * tells the listeners. Drags move the offset through the GestureDetector, and flings run a
 * Scroller whose positions computeScroll feeds into moveTo. When a drag or fling ends, justify()
 * starts a short scroll to the exact item, and onDraw paints only the items near the centre line.
 */
package com.welrito.buytime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: shows the adapter's items around the current one, scrolls and flings by
 * touch, snaps to an item and notifies OnWheelChangedListener when the current item changes.
 */
public class WheelView extends View {

    private WheelAdapter mAdapter;
    private int mCurrentItem = 0;
    /**
     * Number of rows the view asks for in height when its height is not fixed by the parent.
     */
    private int mVisibleItems = 5;
    /**
     * Row height, 40dp in pixels, fixed after construction.
     */
    private int mItemHeight;
    /**
     * Pixels scrolled from item 0 at the centre, kept between 0 and getMaxOffset().
     */
    private int mOffset = 0;
    private int mSelectedColor = Color.BLACK;
    private int mNormalColor = Color.GRAY;
    private boolean mIsShowCenterRect = false;
    /**
     * True while a fling's Scroller runs, so ACTION_UP does not snap early and computeScroll knows
     * to snap when the fling ends.
     */
    private boolean mFlinging = false;
    private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mRectPaint = new Paint();
    private Scroller mScroller;
    private GestureDetector mGestureDetector;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mItemHeight = (int) (40 * density);
        mRectPaint.setColor(0xFFEEEEEE);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or snap in progress.
                mScroller.forceFinished(true);
                mFlinging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous position minus the current one, so a finger moving up
                // raises the offset and brings later items into view.
                moveTo(mOffset + (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated for the same reason as in onScroll, and the fling is
                // bounded to the valid offsets.
                mScroller.fling(0, mOffset, 0, (int) -velocityY, 0, 0, 0, getMaxOffset());
                mFlinging = true;
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public void setCurrentItem(int index) {
        mScroller.forceFinished(true);
        mFlinging = false;
        // Jumps without animating. Example: 40dp at density 2 gives 80 px rows, so index 3 means
        // offset 240; moveTo clamps an out-of-range index to the ends.
        moveTo(index * mItemHeight);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setTextColor(int selectedColor, int normalColor) {
        mSelectedColor = selectedColor;
        mNormalColor = normalColor;
        invalidate();
    }

    public void setIsShowCenterRect(boolean isShowCenterRect) {
        mIsShowCenterRect = isShowCenterRect;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private int getMaxOffset() {
        return mAdapter == null ? 0 : Math.max(0, (mAdapter.getItemsCount() - 1) * mItemHeight);
    }

    private void moveTo(int offset) {
        mOffset = Math.max(0, Math.min(offset, getMaxOffset()));
        // Rounds to the nearest row: with 80 px rows, offsets 0 to 39 give item 0 and offsets 40
        // to 119 give item 1.
        int item = (mOffset + mItemHeight / 2) / mItemHeight;
        if (item != mCurrentItem) {
            int oldItem = mCurrentItem;
            mCurrentItem = item;
            // Listeners hear of every change during a drag or fling, not only when the wheel
            // settles.
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, oldItem, item);
            }
        }
        invalidate();
    }

    private void justify() {
        // Scrolls the remaining distance to the current item's exact offset over the Scroller's
        // default duration; computeScroll then drives it.
        mScroller.startScroll(0, mOffset, 0, mCurrentItem * mItemHeight - mOffset);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // True while the Scroller runs; moveTo's invalidate() asks for another frame, and drawing
        // that frame calls computeScroll again.
        if (mScroller.computeScrollOffset()) {
            moveTo(mScroller.getCurrY());
        } else if (mFlinging) {
            mFlinging = false;
            justify();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // The detector runs first, so on a fling's ACTION_UP mFlinging is already true and the
        // snap waits for computeScroll; a plain release snaps at once.
        if (event.getAction() == MotionEvent.ACTION_UP && !mFlinging) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        if (mIsShowCenterRect) {
            canvas.drawRect(0, centerY - mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mRectPaint);
        }
        if (mAdapter == null) {
            return;
        }
        // One extra row beyond each edge so that partly visible rows are drawn. Example: 80 px
        // rows, height 400 (centerY 200) and offset 240 give first max(0, 0-1) = 0 and last
        // min(n-1, 5+1) = 6.
        int first = Math.max(0, (mOffset - centerY) / mItemHeight - 1);
        int last = Math.min(mAdapter.getItemsCount() - 1, (mOffset + centerY) / mItemHeight + 1);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Offset from the row centre to the baseline that centres the glyphs vertically.
        float baseline = -(fm.ascent + fm.descent) / 2;
        for (int i = first; i <= last; i++) {
            mTextPaint.setColor(i == mCurrentItem ? mSelectedColor : mNormalColor);
            // Item i is drawn i rows below the centre, less the scroll, so at an exact offset the
            // current item lands on centerY.
            canvas.drawText(mAdapter.getItem(i), getWidth() / 2f, centerY + i * mItemHeight - mOffset + baseline, mTextPaint);
        }
    }
}
