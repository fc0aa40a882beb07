/*
 * Lists the commands of the log's revision context menu in five groups split by separators:
 * updating, branching and tagging; merging, cherry-picking, backing out and rebasing; the bookmark
 * move; phase change, strip and closing a branch; and the copy commands. Only command ids are
 * added here, and the actions behind them are looked up in the action map given to the
 * constructor.
 */
package norterex;

class LogMenuDefinition extends MenuContributor {
    final LogActionRegistry owner;

    LogMenuDefinition(final LogActionRegistry owner, final ActionMap context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void populate(final ActionSet items) {
        items.add(CommandIds.UPDATE);
        items.add(CommandIds.CREATE_BRANCH);
        items.add(CommandIds.ADD_TAG);
        items.addSeparator();
        items.add(CommandIds.MERGE);
        items.add(CommandIds.CHERRY_PICK);
        items.add(CommandIds.BACKOUT);
        items.add(CommandIds.REBASE_HEAD);
        items.add(CommandIds.REBASE_TO_HEAD);
        items.addSeparator();
        items.add(CommandIds.MOVE_BOOKMARK);
        items.addSeparator();
        items.add(CommandIds.CHANGE_PHASE);
        items.add(CommandIds.STRIP);
        items.add(CommandIds.CLOSE_BRANCH);
        items.addSeparator();
        items.add(CommandIds.COPY_HASH);
        items.add(CommandIds.COPY_BRANCH);
        items.add(CommandIds.COPY_MESSAGE);
        items.add(CommandIds.COPY_INFO);
    }
}
