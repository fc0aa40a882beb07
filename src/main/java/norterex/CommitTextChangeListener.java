/*
 * Refreshes the line-length guides after the text changes or is replaced. The before-change event
 * is ignored, so refresh only ever runs against the updated text.
 */
package norterex;

import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;

class CommitTextChangeListener implements TextChangeListener {
  final LineLengthGuides owner;

  CommitTextChangeListener(final LineLengthGuides owner) {
    this.owner = owner;
  }

  @Override
  public void textChanging(final TextChangingEvent event) {
    /* ignore */
  }

  @Override
  public void textChanged(final TextChangedEvent event) {
    owner.refresh();
  }

  @Override
  public void textSet(final TextChangedEvent event) {
    owner.refresh();
  }
}
