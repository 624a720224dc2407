package app.map;

/**
 * Simple class that holds two values.
 */
public class Size {

    /**
     * Plain mutable holder with public fields and no range checks.
     */
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
