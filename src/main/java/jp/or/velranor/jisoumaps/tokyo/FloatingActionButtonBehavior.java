/*
 * A CoordinatorLayout behavior for a FloatingActionButton that makes the button depend on any
 * sibling that is a Snackbar layout or a NestedScrollView. No dependent-view callbacks are
 * overridden, so the base Behavior's default handling applies when those views change.
 */
package jp.or.velranor.jisoumaps.tokyo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    public FloatingActionButtonBehavior() {
    }

    /**
     * CoordinatorLayout uses this two-argument constructor when the behavior is named in a layout
     * attribute and inflated from XML.
     */
    public FloatingActionButtonBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout ||
                dependency instanceof NestedScrollView;
    }

}
