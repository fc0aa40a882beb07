/*
 * Checkable menu action that flips the provider's lastSlash flag, which makes path sections end at
 * the last slash instead of the first. The constructor shows the current value and joins the
 * shared actions list so SectionizeAction can update it; execute saves the flag under the key load
 * reads and refreshes the view.
 */
package norterex;

import java.util.List;

final class LastSlashAction extends ActionBase{
    final BranchTreeProvider owner;
    final List actions;
    final Preferences settings;
    final ViewRefresher refresher;

    LastSlashAction(BranchTreeProvider owner,List actions, Preferences settings, ViewRefresher refresher) {
        this.owner = owner;
        this.actions = actions;
        this.settings = settings;
        this.refresher = refresher;
        setCheckable(true);
        setSelected(owner.lastSlash);
        update();
        actions.add(this);
    }

    @Override
    protected boolean isSelected() {
        return owner.sectionize;
    }

    @Override
    protected void execute() {
        owner.lastSlash =!owner.lastSlash;
        settings.setBoolean("branches.git.sectionize.lastSlash",owner.lastSlash);
        refresher.refresh("branches.sectionize");
    }
}
