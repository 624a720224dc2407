/*
 * Stand-in for the PhotoView library (see PhotoView): told each single tap.
 */
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
