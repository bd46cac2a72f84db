/*
 * Holds a width and a height in pixels, in that order in the constructor, each with its own getter
 * and setter; RESOLUTION_270P is the one preset value.
 */
package in.dormero.android.commonvideolibrary;

/**
 * A video frame size in pixels.
 */
public class Resolution {

    /** 270p: 480 x 270. */
    public static final Resolution RESOLUTION_270P = new Resolution(480, 270);

    private int width;
    private int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
