/*
 * Holds ready-made animation curves as shared static TimeInterpolator instances, plus a lerp
 * helper that maps an interpolated fraction onto a range of values.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class Interpolators {
    /** Linear animation curve. */
    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();

    /**
     * Starts quickly and eases into the end value.
     */
    public static final TimeInterpolator standardInterpolator = new FastOutSlowInInterpolator();

    /**
     * Accelerates from rest and reaches the end at full speed.
     */
    public static final TimeInterpolator accelerateInterpolator = new FastOutLinearInInterpolator();

    /**
     * Starts at full speed and slows toward the end.
     */
    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

    public static final TimeInterpolator emphasizedInterpolator = new app.interpolator.EmphasizedCurveInterpolator();

    /**
     * Linearly interpolate between two values.
     */
    public static float lerp(float startValue, float endValue, float amount) {
        // Amount 0 gives startValue and 1 gives endValue; lerp(10, 20, 0.25) = 10 + 0.25 × 10 =
        // 12.5, and amounts outside 0..1 extrapolate past either end.
        return startValue + amount * (endValue - startValue);
    }
}
