/*
 * Holds four int constants under fixed names for other code to reference; nothing here computes
 * them.
 */
package app.ids;

public final class DimenIds {
    public static final int firstDimenId = 2131165551;
    public static final int secondDimenId = 2131165553;
    public static final int thirdDimenId = 2131165561;
    public static final int fourthDimenId = 2131165562;
}
