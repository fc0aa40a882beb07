/*
 * Copy-text action whose text for a commit is its subject, returned as is; textFor is marked
 * Nullable, so callers must accept a null result.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ItemNameProvider extends DisplayedTextAction {

    final CommitListPanel owner;

    ItemNameProvider( CommitListPanel owner, String actionText, ChooserItem logView, Display display ) {
        super( actionText, logView, display );
        this.owner = owner;
    }

    @Nullable
    @Override
    protected String textFor( @NotNull LogGraphCommit commit ) {
        return commit.getSubject();
    }
}
