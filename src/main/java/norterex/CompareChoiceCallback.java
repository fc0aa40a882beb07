/*
 * Forwards the dialog's answer to the controller: the first choice hands over every selected row,
 * the second only the comparable ones.
 */
package norterex;

import java.util.Collection;
import java.util.List;

/**
 * Answer to "compare the two files with each other or with the repository?".
 */
class CompareChoiceCallback extends ChoiceListener {
    final ComparisonController controller;
    final Collection rows;
    final List comparableRows;

    /**
     * Both collections are stored as given, not copied.
     */
    CompareChoiceCallback(ComparisonController controller, Collection rows, List comparableRows) {
        this.controller = controller;
        this.rows = rows;
        this.comparableRows = comparableRows;
    }

    @Override
    protected void onFirstChoice() {
        controller.compareFirstTwo(rows);
    }

    @Override
    protected void onSecondChoice() {
        controller.showChangesFor(comparableRows);
    }
}
