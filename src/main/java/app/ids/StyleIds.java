/*
 * Holds four int constants under fixed names for reference elsewhere; the class has no behaviour.
 */
package app.ids;

public final class StyleIds {
    public static final int firstStyleId = 2131821012;
    public static final int secondStyleId = 2131821013;
    public static final int thirdStyleId = 2131821015;
    public static final int fourthStyleId = 2131821014;
}
