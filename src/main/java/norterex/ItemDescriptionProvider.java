/*
 * Copy-text action whose text for a commit is its SHA formatted for copying; the commit id goes
 * through checkNotNull before its SHA is read.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class ItemDescriptionProvider extends DisplayedTextAction {

    final CommitListPanel owner;

    ItemDescriptionProvider( CommitListPanel owner, String actionText, ChooserItem logView, Display display ) {
        super( actionText, logView, display );
        this.owner = owner;
    }

    @Override
    protected String textFor( @NotNull LogGraphCommit commit ) {
        return CommitIdFormat.formatForCopy( Checks.checkNotNull( commit.getId() ).getSha() );
    }
}
