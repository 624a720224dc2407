/*
 * Unit checks for the small helpers, with no activity running: MotionSpec from an animator
 * resource or a theme attribute, the children alpha property, the shared interpolators and lerp,
 * and ScopedStoreFactory building stores from its suppliers. Robolectric provides the application
 * context.
 */
package jp.or.velranor.jisoumaps.tokyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.animation.ChildrenAlphaProperty;
import app.animation.Interpolators;
import app.animation.MotionSpec;
import app.provider.ScopedStore;
import app.provider.ScopedStoreFactory;

/** The motion and animation helpers, and the scoped store factory. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void motionSpecFromAnAnimatorResource() {
        // The platform fade_in animator animates alpha, so the spec has an alpha timing whose
        // duration matches the inflated animator's.
        MotionSpec spec = MotionSpec.fromResource(context, android.R.animator.fade_in);
        assertTrue(spec.hasTiming("alpha"));
        long duration = AnimatorInflater.loadAnimator(context, android.R.animator.fade_in).getDuration();
        assertEquals(duration, spec.getTiming("alpha").getDuration());
        assertEquals(duration, spec.getTotalDuration());
        // Two separate inflations make distinct interpolator instances, yet the specs must compare
        // equal and hash alike.
        assertEquals(spec, MotionSpec.fromResource(context, android.R.animator.fade_in));
        assertEquals(spec.hashCode(), MotionSpec.fromResource(context, android.R.animator.fade_in).hashCode());

        // a missing resource, an absent attribute: no spec
        assertNull(MotionSpec.fromResource(context, 0x7f7fffff));
        // A styled-attribute array holding only stateListAnimator; reading index 0 must give no
        // spec, and the array is recycled afterwards as TypedArrays require.
        TypedArray none = context.obtainStyledAttributes(new int[]{android.R.attr.stateListAnimator});
        assertNull(MotionSpec.fromAttribute(context, none, 0));
        none.recycle();
        // A spec with no timings has a total duration of 0.
        assertEquals(0, new MotionSpec().getTotalDuration());
    }

    @Test
    public void childrenAlphaSetAndReadBack() {
        FrameLayout group = new FrameLayout(context);
        TextView first = new TextView(context);
        TextView second = new TextView(context);
        group.addView(first);
        group.addView(second);
        // Before anything is set, the property reads 1 for a group whose children are at full
        // alpha.
        assertEquals(1f, ChildrenAlphaProperty.childrenAlpha.get(group), 0);

        // One set gives every child the same alpha, and reading the property back returns that
        // value.
        ChildrenAlphaProperty.childrenAlpha.set(group, 0.25f);
        assertEquals(0.25f, first.getAlpha(), 0);
        assertEquals(0.25f, second.getAlpha(), 0);
        assertEquals(0.25f, ChildrenAlphaProperty.childrenAlpha.get(group), 0);
    }

    @Test
    public void curvesAndLerp() {
        android.animation.TimeInterpolator[] curves = {Interpolators.linearInterpolator, Interpolators.standardInterpolator,
                Interpolators.accelerateInterpolator, Interpolators.decelerateInterpolator, Interpolators.emphasizedInterpolator};
        for (android.animation.TimeInterpolator curve : curves) {
            // Every curve must start at 0 and end at 1, within a 0.01 tolerance.
            assertEquals(0f, curve.getInterpolation(0f), 0.01f);
            assertEquals(1f, curve.getInterpolation(1f), 0.01f);
        }
        // At the midpoint standard is ahead of linear and accelerate is behind it; at 0.3
        // emphasized must lead standard, which is its quick start.
        assertTrue(Interpolators.standardInterpolator.getInterpolation(0.5f) > 0.5f);
        assertTrue(Interpolators.accelerateInterpolator.getInterpolation(0.5f) < 0.5f);
        assertTrue(Interpolators.emphasizedInterpolator.getInterpolation(0.3f) > Interpolators.standardInterpolator.getInterpolation(0.3f));
        // lerp extrapolates past 1: 10 + (20 − 10) × 1.5 = 25, and at 0 it returns the start
        // value, 10.
        assertEquals(25f, Interpolators.lerp(10, 20, 1.5f), 0);
        assertEquals(10f, Interpolators.lerp(10, 20, 0), 0);
    }

    @Test
    public void scopedStoreFactoryBuildsFromTheCurrentValues() {
        AtomicInteger size = new AtomicInteger(10);
        // The suppliers are read on each get, not at create, so changing size between calls
        // changes the name and size of the next store: 10 gives maps-10, and 20 gives maps-20.
        ScopedStoreFactory factory = ScopedStoreFactory.create(() -> context, () -> "maps-" + size.get(), size::get);
        ScopedStore first = factory.get();
        size.set(20);
        ScopedStore second = factory.get();
        // Each get builds a new store, while the context supplier keeps handing back the same
        // context.
        assertNotSame(first, second);
        assertSame(context, second.context);
        assertEquals("maps-10", first.name);
        assertEquals(10, first.size);
        assertEquals("maps-20", second.name);
        assertEquals(20, second.size);
    }
}
