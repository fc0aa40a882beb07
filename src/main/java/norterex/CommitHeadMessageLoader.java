/*
 * Binds the inherited HEAD-message loading to one CommitView: the view's root is the repository,
 * its last message is the current text, and each loaded message goes back through the view's
 * applyMessage.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the HEAD commit's message into the commit view's message editor.
 */
final class CommitHeadMessageLoader extends HeadMessageLoader {
    private final CommitView owner;

    CommitHeadMessageLoader(CommitView owner, ConfigSettings settings, BackgroundContext executor, RepoHistory history, Shell shell,
                            DialogParent parent) {
        super(settings, executor, history, shell, parent);
        this.owner = owner;
    }

    /**
     * Null whenever the owner's root field is null.
     */
    @Nullable
    @Override
    protected FileNode findRepo() {
        return owner.root;
    }

    @Nullable
    @Override
    protected String currentMessage() {
        return owner.lastMessage;
    }

    @Override
    protected void setMessage(String value) {
        owner.applyMessage(value);
    }
}
