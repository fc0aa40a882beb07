/*
 * Refreshes the tree view on each timer tick, but only while the controller's cancel flag is still
 * false, which means no loader result has been shown since the last load started.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class DelayedRefresh extends UiTimer
{
    final TreeView view;
    final TreeLoadController controller;

    DelayedRefresh(TreeLoadController controller, int delay, boolean progress, Widget panel, TreeView view)
    {
        super(delay, progress, panel);
        this.controller = controller;
        this.view = view;
    }

    @Override
    protected void onTick()
    {
        boolean done;
        // The check and the refresh share the flag's lock, so a loader cannot set the flag to true
        // between them.
        synchronized(controller.cancelFlag)
        {
            done = Boolean.FALSE.equals(controller.cancelFlag.get());
            if (done)
            {
                view.refresh();
            }
        }
    }
}
