package norterex;

/**
 * Answer of the conflict compare question: compares the file in the chosen mode.
 */
class LocalChangesCallback extends ChoiceListener {
    final ComparisonController controller;
    final ScanFilters filter;
    final ConflictCompareDialog dialog;

    LocalChangesCallback(ComparisonController controller, ScanFilters filter, ConflictCompareDialog dialog) {
        this.controller = controller;
        this.filter = filter;
        this.dialog = dialog;
    }

    @Override
    protected void onFirstChoice() {
        controller.compareNode(filter, dialog.getFirstMode(), true);
    }

    @Override
    protected void onSecondChoice() {
        controller.compareNode(filter, dialog.getSecondMode(), true);
    }
}
