/*
 * Stand-in for the PhotoView library (see PhotoView): told the displayed rect after each change.
 */
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
