package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Continues a cherry-pick once the user has agreed to pick commits that are not pushed yet.
 */
final class UnpushedCommitsCallback implements DialogResultHandler {
    private final CherryPickBase owner;
    private final List commitEntries;
    private final FileNode node;
    @Nullable
    private final ProgressOwner progress;

    UnpushedCommitsCallback(CherryPickBase owner, List commitEntries, FileNode node, @Nullable ProgressOwner progress) {
        this.owner = owner;
        this.commitEntries = commitEntries;
        this.node = node;
        this.progress = progress;
    }

    @Override
    public void handleOption(int option) {
        // Any other button, including cancel, drops the pick.
        if (option == ConfirmDialog.OK) {
            owner.startCherryPick(commitEntries, node, progress);
        }
    }
}
