/*
 * Snapshots an animator's start delay, duration and interpolator so two animators' timings can be
 * compared or used as hash keys. Equality and hashing both look at the interpolator's class rather
 * than its instance.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * The start delay, duration and interpolator of one animator.
 */
public class AnimationTiming {
    private final long delay;
    private final long duration;
    private final TimeInterpolator interpolator;

    private AnimationTiming(long delay, long duration, TimeInterpolator interpolator) {
        this.delay = delay;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    public static AnimationTiming fromAnimator(ValueAnimator animator) {
        // Delay and duration are copied as values when this runs, while the interpolator is kept
        // by reference.
        return new AnimationTiming(animator.getStartDelay(), animator.getDuration(), animator.getInterpolator());
    }

    public long getDelay() {
        return delay;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AnimationTiming)) return false;
        AnimationTiming that = (AnimationTiming) o;
        // Interpolators are compared by class: each inflation makes a new instance.
        return delay == that.delay && duration == that.duration
                && interpolatorClass() == that.interpolatorClass();
    }

    @Override
    public int hashCode() {
        // Mixes the same three inputs that equals compares, so equal timings always hash alike.
        return 31 * (31 * Long.hashCode(delay) + Long.hashCode(duration)) + interpolatorClass().hashCode();
    }

    private Class<?> interpolatorClass() {
        // A missing interpolator maps to Void.class, so two timings without one are equal and
        // hashing never touches null.
        return interpolator == null ? Void.class : interpolator.getClass();
    }

}
