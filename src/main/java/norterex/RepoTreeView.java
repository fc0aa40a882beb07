/*
 * Repository tree that also lists the tools created by a ToolMenuPopulator, and puts the product
 * name in front of their labels.
 */
package norterex;

import java.util.Set;

public final class RepoTreeView extends RepoTree {
    private final ToolMenuPopulator provider;
    /**
     * Refreshed on every getItems call and read by getLabel, so getItems must run before getLabel.
     */
    private Set extraRepos;

    public RepoTreeView(ResultSink actioncontext, LabelResolver repotreemodel, ToolMenuPopulator toolmenupopulator) {
        super(actioncontext, repotreemodel);

        this.provider = toolmenupopulator;
    }

    @Override public Set getItems() {
        this.extraRepos = this.provider.getCreatedTools();
        Set set = super.getItems();
        set.addAll(this.extraRepos);
        return set;
    }

    @Override public String getLabel(ActionBase action) {
        // Example: a created tool labelled Diff shows as the product name, then " | ", then Diff.
        if (this.extraRepos.contains(action))
            return UiStrings.getProductName() + " | " + action.getLabel();

        return super.getLabel(action);
    }
}
