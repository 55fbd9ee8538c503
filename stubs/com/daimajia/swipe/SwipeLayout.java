// Stand-in for AndroidSwipeLayout's SwipeLayout (its members under the obfuscated names the app
// calls): a FrameLayout whose top child (the surface) can be dragged sideways from an enabled
// edge. Released past a third of the width it opens (slides out, onOpen); otherwise it closes
// back (onClose). Listener mapping: a = onStartOpen, b = onOpen, c = onStartClose, d = onClose.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {PullOut}

    public enum DragEdge {Left, Right}

    public interface SwipeListener {
        void a(SwipeLayout layout);

        void b(SwipeLayout layout);

        void c(SwipeLayout layout);

        void d(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final EnumMap<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private final int touchSlop;
    private ShowMode showMode;
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    private boolean topSwipeEnabled = true;
    private boolean bottomSwipeEnabled = true;
    private float downX;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    /** addDrag: the view revealed from that edge. */
    public void a(DragEdge edge, View child) {
        dragViews.put(edge, child);
    }

    /** addSwipeListener. */
    public void a(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    public void setTopSwipeEnabled(boolean enabled) {
        topSwipeEnabled = enabled;
    }

    public void setBottomSwipeEnabled(boolean enabled) {
        bottomSwipeEnabled = enabled;
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** A drag to the right pulls from the left edge, a drag to the left from the right edge. */
    private boolean allowed(float dx) {
        return dx > 0 ? leftSwipeEnabled : dx < 0 && rightSwipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && allowed(dx) && surface() != null) {
                dragging = true;
                for (SwipeListener l : listeners) l.a(this);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = surface();
        if (surface == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop && allowed(dx)) {
                    dragging = true;
                    for (SwipeListener l : listeners) l.a(this);
                }
                if (dragging) {
                    surface.setTranslationX(allowed(dx) ? dx : 0);
                    for (SwipeListener l : listeners) l.onUpdate(this, (int) surface.getTranslationX(), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    for (SwipeListener l : listeners) l.onHandRelease(this, 0, 0);
                    float offset = surface.getTranslationX();
                    if (Math.abs(offset) > getWidth() / 3f) {
                        surface.setTranslationX(Math.signum(offset) * getWidth());
                        for (SwipeListener l : listeners) l.onUpdate(this, (int) surface.getTranslationX(), 0);
                        for (SwipeListener l : new ArrayList<>(listeners)) l.b(this);
                    } else {
                        for (SwipeListener l : listeners) l.c(this);
                        surface.setTranslationX(0);
                        for (SwipeListener l : listeners) l.onUpdate(this, 0, 0);
                        for (SwipeListener l : listeners) l.d(this);
                    }
                }
                return true;
        }
        return false;
    }
}
