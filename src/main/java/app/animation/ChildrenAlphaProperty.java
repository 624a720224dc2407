/*
 * Exposes one alpha value for all children of a ViewGroup as an animatable Property: set stores it
 * in a view tag and applies it to each child, and get reads the tag back, giving 1 (opaque) when
 * none is stored.
 */
package app.animation;

import android.util.Property;
import android.view.ViewGroup;

/**
 * Property for the alpha of a view group's children, used in animations.
 */
public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
    public static final Property<ViewGroup, Float> childrenAlpha =
            new ChildrenAlphaProperty("childrenAlpha");
    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup object) {
        final Float value = (Float) object.getTag(app.ids.ViewIds.childrenAlphaTag);
        return value != null ? value : 1f;
    }

    @Override
    public void set(ViewGroup object, Float value) {
        final float alpha = value;
        object.setTag(app.ids.ViewIds.childrenAlphaTag, alpha);
        final int childCount = object.getChildCount();
        // Only children present at this moment are changed; a child added later keeps its own
        // alpha until set runs again.
        for (int i = 0; i < childCount; i++) {
            object.getChildAt(i).setAlpha(alpha);
        }
    }
}
