/*
 * Stand-in for the PhotoView library (see PhotoView): told each drag step.
 */
package com.github.chrisbanes.photoview;

public interface OnViewDragListener {
    void onDrag(float dx, float dy);
}
