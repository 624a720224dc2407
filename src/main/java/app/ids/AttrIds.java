/*
 * Holds a single int constant under a fixed name for other code to reference.
 */
package app.ids;

public final class AttrIds {
    public static final int themeAttrId = 2130968579;
}
