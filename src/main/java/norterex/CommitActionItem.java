package norterex;

import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/**
 * The commit button of the commit view: commits the root's staged changes with the entered
 * message and the checked options. Ctrl+Enter in the message control does the same.
 */
final class CommitActionItem extends ActionBase {
    private final CommitView owner;

    CommitActionItem(CommitView owner, String title, Control control) {
        super();
        this.owner = owner;
        setTitle(title);
        control.addListener(SWT.KeyDown, event -> {
            if (event.character == SWT.CR && (event.stateMask & SWT.MOD1) != 0 && isEnabled()) {
                event.doit = false;
                run();
            }
        });
    }

    // A root and a message are needed.
    @Override
    protected boolean isEnabled() {
        return owner.root != null && owner.lastMessage != null;
    }

    @Override
    protected void run() {
        FileNode root = owner.root;
        String message = owner.lastMessage;
        if (root == null || message == null) {
            return;
        }
        MessageTemplate template = new MessageTemplate(message, null, owner.commitMessages, false);
        owner.context.getExecutor().execute(
                GitCommitOperation.createForEntries(Collections.singleton(root), template,
                        CommitView.isOptionEnabled(owner.amendCheck),
                        CommitView.isOptionEnabled(owner.signoffCheck),
                        CommitView.isOptionEnabled(owner.bypassHookCheck), null),
                new TaskName("Commit"));
    }
}
