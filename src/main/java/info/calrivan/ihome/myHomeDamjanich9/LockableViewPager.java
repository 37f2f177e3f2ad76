package info.calrivan.ihome.myHomeDamjanich9;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose paging by touch can be switched off; the pages switch it off while a finger
 * is on one of their buttons.
 */
public class LockableViewPager extends ViewPager {

    /**
     * This is static, so one call locks or frees every instance at once.
     */
    private static boolean swipeable = true;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setSwipeable(boolean swipeable) {
        LockableViewPager.swipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While locked, super is never called, so the pager neither pages nor takes touches away
        // from its children.
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeable && super.onTouchEvent(event);
    }
}
