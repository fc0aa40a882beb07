/*
 * Checkable action that turns path sectioning on or off. Unlike the dependent toggles, it is not
 * put in the shared actions list; after flipping sectionize, saving it and requesting a refresh,
 * it updates every action in that list so their state follows the new value.
 */
package norterex;

import java.util.List;

final class SectionizeAction extends ActionBase{
    final BranchTreeProvider owner;
    final Preferences settings;
    final ViewRefresher refresher;
    final List actions;

    SectionizeAction(BranchTreeProvider owner, Preferences settings, ViewRefresher refresher, List actions) {
        this.owner = owner;
        this.settings = settings;
        this.refresher = refresher;
        this.actions = actions;
        setCheckable(true);
        setSelected(owner.sectionize);
    }

    @Override
    protected void execute() {
        owner.sectionize = !owner.sectionize;
        settings.setBoolean("branches.git.sectionize",owner.sectionize);
        refresher.refresh("branches.sectionize");

        for(ActionBase action: (List<ActionBase>)actions) {
            action.update();
        }
    }
}
