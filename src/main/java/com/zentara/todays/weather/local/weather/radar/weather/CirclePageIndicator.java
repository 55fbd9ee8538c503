/*
 * Draws a row of dots, one per page or per address, and marks the current one in opaque white.
 * setViewPager hooks the view to a pager twice: as a page-change listener, which moves the filled
 * dot and forwards every callback to the optional outer listener, and as a data-set observer on
 * the pager's adapter, which re-measures when pages are added or removed. The dot count and the
 * current dot are both read from the adapter at draw time, so the view keeps no page list of its
 * own.
 */
package com.zentara.todays.weather.local.weather.radar.weather;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zentara.todays.weather.local.weather.radar.adapters.ForecastPagerAdapter;

/**
 * One dot per page of a ViewPager, the current one filled. For the home pager the dots count
 * addresses, so the wrap-around copies at both ends show as the address they repeat. Page changes
 * are passed on to the listener given with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * The adapter the observer is registered on; kept so that the observer can be unregistered
     * from it when another pager is set.
     */
    private PagerAdapter observedAdapter;
    /** Redraws the dots when the pages change. */
    private final DataSetObserver pagesObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 3 dp, e.g. 6 px at density 2; setRadius overrides it in pixels.
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.WHITE);
        // Unselected dots are white at about 40% alpha.
        pagePaint.setColor(0x66FFFFFF);
    }

    /**
     * The pager must not be null, since it is dereferenced at once. Detaching from the old pager
     * and adapter first stops an earlier pager from still moving these dots.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(pagesObserver);
        }
        observedAdapter = pager.getAdapter();
        if (observedAdapter != null) {
            observedAdapter.registerDataSetObserver(pagesObserver);
        }
        // Starts from the pager's current page, because onPageSelected fires only on later
        // changes.
        currentPage = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getDotCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        // The home adapter reports addresses rather than pages, so the wrap-around copies at each
        // end add no dots.
        if (adapter instanceof ForecastPagerAdapter) {
            return ((ForecastPagerAdapter) adapter).getAddressCount();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    private int getDotIndex(int page) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof ForecastPagerAdapter) {
            return ((ForecastPagerAdapter) adapter).getAddressIndex(page);
        }
        return page;
    }

    /**
     * The dots span 2r for each dot plus a gap of r between dots, which gives 3r·count − r; e.g. r
     * = 3 px and 4 dots give 33 px. The extra 1 px absorbs rounding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDotCount();
        int width = resolveSize((int) Math.ceil(Math.max(0, 3 * radius * count - radius)) + getPaddingLeft()
                + getPaddingRight() + 1, widthMeasureSpec);
        int height = resolveSize((int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom() + 1,
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        // With no dots, getDotIndex is never reached, and it needs a non-null pager.
        if (count == 0) {
            return;
        }
        float spacing = 3 * radius;
        // Centers the row horizontally; e.g. width 100, 4 dots and spacing 9 give a start of 36.5
        // and centers at 36.5, 45.5, 54.5 and 63.5.
        float startX = (getWidth() - (count - 1) * spacing) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int current = getDotIndex(currentPage);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, y, radius, i == current ? fillPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stores the raw page and maps it to a dot only when drawing, so a copy page lights the
        // dot of the address it repeats.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
