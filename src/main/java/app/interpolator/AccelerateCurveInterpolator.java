package app.interpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

/**
 * The accelerate curve: fast out, linear in.
 */
public class AccelerateCurveInterpolator extends FastOutLinearInInterpolator {
}
