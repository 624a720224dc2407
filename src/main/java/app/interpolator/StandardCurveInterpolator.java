package app.interpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * The standard curve: fast out, slow in.
 */
public class StandardCurveInterpolator extends FastOutSlowInInterpolator {
}
