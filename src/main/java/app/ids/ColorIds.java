/*
 * Holds two int constants under fixed names for other code to reference.
 */
package app.ids;

public final class ColorIds {
    public static final int firstColorId = 2131361799;
    public static final int secondColorId = 2131361800;
}
