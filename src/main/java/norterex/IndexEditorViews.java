package norterex;

/**
 * The commands that choose the layout of the Index Editor's panes.
 */
public final class IndexEditorViews {
    public static final Action VIEW_ALL = Action.create("indexEditorViewAll");
    public static final Action VIEW_HEAD_AND_INDEX = Action.create("indexEditorViewHeadAndIndex");
    public static final Action VIEW_INDEX_AND_WORKING_TREE = Action.create("indexEditorViewIndexAndWorkingTree");
    public static final Action VIEW_HEAD_AND_WORKING_TREE_ABOVE_INDEX = Action.create("indexEditorViewHeadAndWorkingTreeAboveIndex");

    private IndexEditorViews() {
    }
}
