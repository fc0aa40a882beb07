package norterex;

/**
 * The measured size of a row's content, and how wide its label part is.
 */
public final class RowLayout {
    private final int width;
    private final int height;
    private final int labelWidth;

    public RowLayout(int width, int height, int labelWidth) {
        this.width = width;
        this.height = height;
        this.labelWidth = labelWidth;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLabelWidth() {
        return labelWidth;
    }
}
