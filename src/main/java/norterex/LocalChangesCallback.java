package norterex;

/**
 * Answer of the local changes question: compares the file in the mode that shows the chosen
 * changes (conflicts: HEAD against the working tree, unstaged: index against the working tree,
 * staged: HEAD against the index).
 */
class LocalChangesCallback extends Task {
    final ComparisonController controller;
    final ScanFilters filter;
    final LocalChangesPanel dialog;

    LocalChangesCallback(ComparisonController controller, ScanFilters filter, LocalChangesPanel dialog) {
        this.controller = controller;
        this.filter = filter;
        this.dialog = dialog;
    }

    @Override
    protected void run() {
        controller.compareNode(filter, toCompareMode(dialog.getState()), true);
    }

    private static CompareMode toCompareMode(LocalChangesMode mode) {
        switch (mode) {
            case CONFLICTS:
                return CompareMode.HEAD;
            case UNSTAGED:
                return CompareMode.INDEX;
            default:
                return CompareMode.HEAD_INDEX;
        }
    }
}
