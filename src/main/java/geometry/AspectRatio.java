package geometry;

/**
 * Width to height ratio of a picker cell.
 */
public final class AspectRatio {

    public final float width;
    public final float height;

    public AspectRatio(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
