/*
 * Builds the context menu for a commit list as one fixed sequence of command items and separators.
 * Two hooks let subclasses insert their own items: repository items in the middle and footer items
 * at the end. Two constructor flags switch optional entries on: branch and tag creation at the
 * top, and the log entry. Because update is final, subclasses can change only what the hooks add,
 * never the surrounding order.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommitListMenu extends Updater {
    /**
     * When set, the branch and tag creation items are added at the top of the menu.
     */
    private final boolean showReorder;
    /**
     * When set, the log item is added just before the rename items.
     */
    private final boolean isLocal;

    protected abstract void addRepositoryItems(
        @Nullable List commitList,
        @NotNull ActionSet actions);

    protected abstract void addFooterItems(
        @Nullable List commitList,
        @NotNull ActionSet actions);

    protected CommitListMenu(boolean showReorder, boolean isLocal) {
        this.showReorder = showReorder;
        this.isLocal = isLocal;
    }

    @Override
    public final void update(@Nullable List commits, @NotNull ActionSet actions) {

        // A null actions argument throws IllegalArgumentException before any item is added;
        // commits may be null and is passed to both hooks exactly as received.
        if (actions == null) {
            throwNullViolation(0);
        }

        if (showReorder) {
            actions.addItem(CommandIds.branchAdd);
            actions.addItem(CommandIds.branchAddTag);
        }

        actions.addItem(CommandIds.flowFeatureStart);
        actions.addItem(CommandIds.flowHotfixStart);

        actions.addItem(CommandIds.stashApply);

        actions.addSeparator();

        actions.addItem(CommandIds.revealCommit);
        actions.addItem(CommandIds.revealCommitWithHead);
        actions.addItem(CommandIds.revealCommitExtend);

        actions.addSeparator();

        // Subclass items land between the reveal group and checkout, with a separator on each
        // side.
        addRepositoryItems(commits, actions);

        actions.addSeparator();

        actions.addItem(CommandIds.checkout);

        actions.addSeparator();

        actions.addItem(CommandIds.flowIntegrateDevelop);
        actions.addItem(CommandIds.flowFeatureFinish);
        actions.addItem(CommandIds.flowHotfixFinish);
        actions.addItem(CommandIds.flowReleaseFinish);
        actions.addItem(CommandIds.merge);
        actions.addItem(CommandIds.rebaseHeadTo);

        // The subtree items go into their own submenu, and disposeIfEmpty is called only after
        // both have been offered, so it sees the submenu's final content.
        ActionSet subtree = actions.addSubmenu("Subtree");
        subtree.addItem(CommandIds.subtreeSplit);
        subtree.addItem(CommandIds.subtreeReset);
        subtree.getMenu().disposeIfEmpty();

        actions.addSeparator();

        actions.addItem(CommandIds.push);
        actions.addItem(CommandIds.pushTo);
        actions.addItem(CommandIds.pushToGerrit);
        actions.addItem(CommandIds.reviewPullRequestCreate);

        actions.addSeparator();

        if (isLocal) {
            actions.addItem(CommandIds.log);
        }
        actions.addItem(CommandIds.branchRename);
        actions.addItem(CommandIds.stashRename);

        actions.addSeparator();

        actions.addItem(CommandIds.reset);
        actions.addItem(CommandIds.resetAdvanced);
        actions.addItem(CommandIds.branchClose);
        actions.addItem(CommandIds.branchDelete);

        actions.addSeparator();

        actions.addItem(CommandIds.branchSetTracking);
        actions.addItem(CommandIds.branchResetTracking);
        actions.addItem(CommandIds.fetch);
        actions.addItem(CommandIds.remoteFetchMore);
        actions.addItem(CommandIds.remoteRename);

        actions.addSeparator();

        actions.addItem(CommandIds.remoteDelete);
        actions.addItem(CommandIds.stashDrop);

        actions.addSeparator();

        actions.addItem(CommandIds.copyCommitHash);
        actions.addItem(CommandIds.copyCommitMessage);
        actions.addItem(CommandIds.remoteCopyUrl);

        actions.addSeparator();

        actions.addItem(CommandIds.setDepth);
        actions.addItem(CommandIds.remoteProperties);

        actions.addSeparator();

        // The footer hook is the last call in update, so its items follow every fixed item.
        addFooterItems(commits, actions);
    }

    /**
     * Builds the message for the null actions argument and throws it as IllegalArgumentException.
     */
    private static void throwNullViolation(int i) {
        String s = String.format("Argument %s for @NotNull parameter must not be null", "1");
        throw new IllegalArgumentException(s);
    }
}
