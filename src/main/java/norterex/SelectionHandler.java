/*
 * Passes a selection event from an SWT widget on to its ZoomSlider, first updating the slider's
 * label and then calling its refresh.
 */
package norterex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionHandler extends SelectionAdapter {
    final ZoomSlider owner;

    SelectionHandler(ZoomSlider slider) {
        super();
        this.owner = slider;
    }

    public void widgetSelected(SelectionEvent event) {
        this.owner.updateLabel();
        this.owner.refresh();
    }
}
