/*
 * Timer that sets the panel's label to the busy image from Images on each tick. Its interval,
 * repeat flag and widget pass straight to UiTimer.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class OuterRefreshAction extends UiTimer {

  final RevisionListPanel outer;

  OuterRefreshAction (RevisionListPanel outer, int interval, boolean repeats, Widget dl) {
    super(interval, repeats, dl);

    this.outer = outer;
  }

  @Override
  protected void onTick () {
    this.outer.cloneLabel.setBusyImage(Images.getBusyImage());
  }
}
