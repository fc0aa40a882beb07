/*
 * Checkable menu action that flips the provider's sectionBeforeRefs flag, which places sections
 * ahead of refs when children are sorted. The constructor shows the current value and joins the
 * shared actions list so SectionizeAction can update it; execute saves the flag under the key load
 * reads and requests a refresh.
 */
package norterex;

import java.util.List;

final class SectionBeforeRefsAction extends ActionBase{
    final BranchTreeProvider owner;
    final List actions;
    final Preferences settings;
    final ViewRefresher refresher;

    SectionBeforeRefsAction(BranchTreeProvider owner,List actions, Preferences settings, ViewRefresher refresher) {
        this.owner = owner;
        this.actions = actions;
        this.settings = settings;
        this.refresher = refresher;
        setCheckable(true);
        setSelected(owner.sectionBeforeRefs);
        update();
        actions.add(this);
    }

    @Override
    protected boolean isSelected() {
        return owner.sectionize;
    }

    @Override
    protected void execute() {
        owner.sectionBeforeRefs =!owner.sectionBeforeRefs;
        settings.setBoolean("branches.git.sectionize.sectionBeforeRefs", owner.sectionBeforeRefs);
        refresher.refresh("branches.sectionize");
    }
}
