package norterex;

import java.util.Collection;
import java.util.List;

/**
 * Answer to whether two selected files are compared with each other (first choice) or each with
 * its repository content (second choice).
 */
final class CompareChoiceListener extends ChoiceListener {

    private final CompareSelectionHandler handler;
    private final Collection selected;
    private final List comparable;

    CompareChoiceListener(CompareSelectionHandler handler, Collection selected, List comparable) {
        this.handler = handler;
        this.selected = selected;
        this.comparable = comparable;
    }

    @Override
    protected void onFirstChoice() {
        handler.compareTwoFiles(selected);
    }

    @Override
    protected void onSecondChoice() {
        handler.showChanges(comparable);
    }
}
