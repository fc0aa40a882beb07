/*
 * Key listener bound to the up arrow with SWT.NONE as its modifier; it loads the HEAD message only
 * while no message is entered.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class HotKeyListener implements Listener {
  private final KeystrokeBinding hotKey;
  final HeadMessageLoader owner;

  HotKeyListener(HeadMessageLoader owner) {
    this.owner = owner;
    this.hotKey = KeystrokeBinding.of(SWT.NONE, SWT.ARROW_UP);
  }

  @Override
  public void handleEvent(Event evt) {
    if (hotKey.matches(evt) && owner.currentMessage() == null) {
      owner.loadHeadMessage();
    }
  }
}
