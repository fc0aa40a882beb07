/*
 * Draws a file icon followed by an optional diff marker, both vertically centered in the table
 * row.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class DecoratedCellRenderer implements EventHandler {

    /**
     * Holds the row height that Builder computed; getHeight returns it and draw centers against
     * it.
     */
    final int fixedWidth;
    final EventHandler icon;
    final boolean showMarker;
    final int iconWidth;
    final boolean markerActive;

    final Builder owner;

    DecoratedCellRenderer( Builder owner, int fixedWidth, EventHandler icon, boolean showMarker, int iconWidth, boolean markerActive ) {
        this.owner = owner;
        this.fixedWidth = fixedWidth;
        this.icon = icon;
        this.showMarker = showMarker;
        this.iconWidth = iconWidth;
        this.markerActive = markerActive;
    }

    @Override
    public void draw( int xOffset, int yOffset, int imageHeight, @NotNull Event event ) {
        // Centers on the event height: a 40-pixel row with a 32-pixel fixed height gives yOffset
        // plus 4.
        int yCentered = yOffset + ( event.height - fixedWidth ) / 2;
        GC gc = event.gc;
        icon.draw( xOffset, yCentered, icon.getHeight(), event );
        if( showMarker ) {
            // The marker sits two scaled pixels right of the icon and gets 16 times scale as its
            // size, which is why getWidth adds 18 times scale when it shows.
            DiffMarkerPainter
                .paint( xOffset + iconWidth + 2 * owner.scale, yCentered, 16 * owner.scale, markerActive, true, gc );
        }
    }

    @Override
    public int getWidth() {
        return icon.getWidth() + ( showMarker ? 18 * owner.scale : 0 );
    }

    @Override
    public int getHeight() {
        return fixedWidth;
    }
}
