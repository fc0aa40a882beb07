package norterex;

/**
 * Visibility and last width of one table column. The width is kept in characters, so it scales
 * with the table font; 0 means not known yet.
 */
public final class ColumnState {

    private boolean visible = true;
    private double widthInChars;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * @return the width in pixels for the given character width, 0 if not known
     */
    public int getWidth(int charWidth) {
        return (int) Math.round(widthInChars * charWidth);
    }

    public void setWidth(int width, int charWidth) {
        widthInChars = charWidth > 0 ? (double) width / charWidth : 0;
    }
}
