/*
 * Watches touches on their way to the children without taking them. It tells a listener, at most
 * once per gesture, when the finger has moved farther than the platform's scaled touch slop from
 * where it went down. Each down event resets the origin and the reported flag.
 */
package jp.or.velranor.jisoumaps.tokyo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps the map and reports a drag, a move past the touch slop, once per gesture. The touches
 * still go to the map.
 */
public class GestureDetectFrameLayout extends FrameLayout {

    public interface OnDragListener {
        void onDrag();
    }

    private OnDragListener onDragListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragReported;

    public GestureDetectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragListener(OnDragListener listener) {
        onDragListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragReported = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is straight-line from the down point: with a slop of 8, a move of (6,
                // 6) is about 8.49 and reports, while (5, 6) is about 7.81 and does not.
                if (!dragReported && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragReported = true;
                    if (onDragListener != null) {
                        onDragListener.onDrag();
                    }
                }
                break;
        }
        // Returning false never intercepts, so the events stay with the children.
        return false;
    }
}
