package app.animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds information about a set of timing information built from
 * a {@link android.animation.Animator}.
 *
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class MotionSpec {
    // Both maps are keyed by animator property name.
    private final SimpleArrayMap<String, AnimationTiming> timings = new SimpleArrayMap<>();
    private final SimpleArrayMap<String, PropertyValuesHolder[]> propertyValues = new SimpleArrayMap<>();

    /** Creates empty timing {@link app.animation.MotionSpec}. */
    public MotionSpec() {}

    /**
     * Adds the property values and timing stored in an {@link android.animation.Animator} to the spec.
     *
     * @param animator The animator holding timing info.
     */
    private static void addAnimator(MotionSpec spec, Animator animator) {
        // Only ObjectAnimator is accepted; any other type throws, which fromResource turns into a
        // null result.
        if (animator instanceof ObjectAnimator) {
            final ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            spec.setPropertyValues(objectAnimator.getPropertyName(), objectAnimator.getValues());
            // A later animator with the same property name replaces the earlier entry.
            spec.setTiming(objectAnimator.getPropertyName(), AnimationTiming.fromAnimator(objectAnimator));
        } else {
            throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
        }
    }

    /**
     * Creates timing object based on an animation resource ID.
     *
     * @param context             The application context.
     * @param attr                The TypedAttr along with the index where the motion spec is set.
     * @param id                  The index in the TypedAttr where the MotionSpec is displayed.
     */
    public static MotionSpec fromAttribute(
            Context context,
            TypedArray attr,
            int id) {
        // Returns null when the attribute is absent or resolves to resource id 0.
        if (attr.hasValue(id)) {
            final int resourceId = attr.getResourceId(id, 0);
            if (resourceId != 0) {
                return fromResource(context, resourceId);
            }
        }
        return null;
    }

    /**
     * Creates timing object based on an animation resource ID.
     *
     * @param context             The application context.
     * @param animationResourceId The resourceId for the animation to be loaded.
     */
    public static MotionSpec fromResource(Context context, int animationResourceId) {
        // Any exception during inflation or while adding animators makes this return null instead
        // of throwing.
        try {
            Animator animator = AnimatorInflater.loadAnimator(context, animationResourceId);
            // Only the set's direct children are read; a nested AnimatorSet child is rejected by
            // addAnimator, so the whole load returns null.
            if (animator instanceof AnimatorSet) {
                return fromAnimators(((AnimatorSet) animator).getChildAnimations());
            } else if (animator != null) {
                List<Animator> animators = new ArrayList<>();
                animators.add(animator);
                return fromAnimators(animators);
            }
        } catch (Exception e) {
            android.util.Log.w("MotionSpec", "Can't load animation resource ID #0x"
                    + Integer.toHexString(animationResourceId), e);
        }
        return null;
    }

    /**
     * Creates timing object based on a list of animators.
     */
    private static MotionSpec fromAnimators(List<Animator> animators) {
        MotionSpec spec = new MotionSpec();
        final int count = animators.size();
        for (int i = 0; i < count; i++) {
            addAnimator(spec, animators.get(i));
        }
        return spec;
    }

    /**
     * Returns the timing for a particular property of this timing.
     */
    public AnimationTiming getTiming(String propertyName) {
        // Throws IllegalArgumentException for a property with no timing; check hasTiming first.
        if (hasTiming(propertyName)) {
            return timings.get(propertyName);
        }
        throw new IllegalArgumentException();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MotionSpec)) return false;
        MotionSpec that = (MotionSpec) o;
        // Equality and hashCode use only timings, so specs that differ only in property values are
        // equal.
        return timings.equals(that.timings);
    }

    /**
     * Compute the total duration for this timing.
     *
     * @return The total duration equal to the longest end time of all the properties.
     */
    public long getTotalDuration() {
        // Result is the latest delay + duration over all properties, e.g. (delay 100, duration
        // 200) and (0, 250) give 300; an empty spec gives 0.
        final int count = timings.size();
        long duration = 0;
        for (int i = 0; i < count; i++) {
            AnimationTiming timing = timings.valueAt(i);
            long timingEndTime = timing.getDelay() + timing.getDuration();
            duration = Math.max(duration, timingEndTime);
        }
        return duration;
    }

    /**
     * Returns whether a particular timing for a property exists for this timing.
     */
    public boolean hasTiming(String propertyName) {
        return timings.get(propertyName) != null;
    }

    /**
     * Sets the PropertyValuesHolders on this timing.
     */
    public void setPropertyValues(String propertyName, PropertyValuesHolder[] values) {
        propertyValues.put(propertyName, values);
    }

    @Override
    public int hashCode() {
        return timings.hashCode();
    }

    /**
     * Sets the timing for a particular property of this timing.
     */
    public void setTiming(String propertyName, AnimationTiming timing) {
        timings.put(propertyName, timing);
    }

    @Override
    public String toString() {
        return "\n" + getClass().getName() + "{"
                + Integer.toHexString(System.identityHashCode(this))
                + " timings: " + timings
                + "}\n";
    }
}
