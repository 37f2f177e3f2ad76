/*
 * Draws a centred row of circles, one per page of the bound pager's adapter, filled for
 * mCurrentPage and outlined for the rest. setViewPager makes this view the pager's page-change
 * listener, so a page selection updates mCurrentPage and triggers a redraw. Each pager callback is
 * then passed on to any listener given through setOnPageChangeListener. setViewPager must run
 * before setCurrentItem, which goes through mViewPager.
 */
package info.calrivan.ihome.myHomeDamjanich9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of the bound ViewPager, the current page's filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the filled circle; it is package-visible, and MainActivityTest reads it directly.
     */
    int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(3);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // The support ViewPager holds a single listener here, so one set earlier on the pager is
        // replaced; other code has to register through this indicator's setOnPageChangeListener
        // instead.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) mListener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw can run before setViewPager, or before the pager has an adapter; in that case
        // nothing is drawn.
        if (mViewPager == null || mViewPager.getAdapter() == null) return;
        int count = mViewPager.getAdapter().getCount();
        // Circles span half the view's height, and centres sit 3 radii apart, leaving one radius
        // of gap. For height 40, width 200 and 3 pages: radius 10, step 30, x = (200 - 60) / 2 =
        // 70, centres at 70, 100 and 130. With no pages the loop draws nothing.
        float radius = getHeight() / 4f;
        float step = radius * 3;
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            // The stroke width of 3 set in the constructor only shows on the outlined circles.
            paint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
