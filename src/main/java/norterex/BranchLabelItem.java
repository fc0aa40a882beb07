/*
 * Chooser text item that shows the revision name of the chosen changeset and keeps a reference to
 * its owning controller.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

class BranchLabelItem extends TextCommitItem {
    final ChooserController owner;

    BranchLabelItem(ChooserController owner, String str, ChooserItem item, Display display) {
        super(str, item, display);
        this.owner = owner;
    }

    @Override
    protected String getLabel(HgChangeset entry) {
        return entry.getRevision().getName();
    }
}
