/*
 * Labels each LogFile row with what Builder.getExtension returns for it and the handler given at
 * construction; the column cannot be sorted.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ResultsExtensionColumn extends LabelProvider {
    final Labels handler;

    ResultsExtensionColumn(String title, Labels handler) {
        super(title);
        this.handler = handler;
    }

    @Nullable
    public String labelOf(@NotNull LogFile node) {
        // The text from Builder is run through FileNameStrings.normalize before it is returned.
        return FileNameStrings.normalize(Builder.getExtension(node, this.handler));
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    @Override
    @Nullable
    public String getText(@NotNull Object element) {
        // The cast throws ClassCastException for any element that is not a LogFile.
        LogFile c = (LogFile) element;
        return this.labelOf(c);
    }
}
