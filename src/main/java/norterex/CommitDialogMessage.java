/*
 * Connects HeadMessageLoader to a StagedCommitDialog. The repository is taken from the dialog's
 * focused file, and the message is read from and written back to the dialog's file list, so
 * loading and saving go through the same field.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

class CommitDialogMessage extends HeadMessageLoader {
    final StagedCommitDialog owner;

    CommitDialogMessage(final StagedCommitDialog owner, final Workbench workbench, final BackgroundContext repository, final ClientEnvironmentFactory factory, final Shell shell, final DialogParent parent) {
        super(workbench, repository, factory, shell, parent);
        this.owner = owner;
    }

    @Override
    protected FileNode findRepo() {
        return this.owner.focusedFile;
    }

    @Nullable
    @Override
    protected String currentMessage() {
        return this.owner.fileList.getMessage();
    }

    @Override
    protected void setMessage(final String message) {
        this.owner.fileList.setMessage(message);
    }
}
