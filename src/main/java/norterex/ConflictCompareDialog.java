package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asks which side a conflicting file with local changes is compared with.
 */
public class ConflictCompareDialog extends ChoiceDialog {
    public ConflictCompareDialog(@NotNull Object location, @NotNull DialogParent parent) {
        super("sgCompareConflictingFile", "Compare", "How should '" + location + "' be compared?", "The file is in conflict and has local changes. The working tree file can be compared with the HEAD commit or with the index.", "Compare with HEAD", "Compare with Index", true, false, parent);
    }

    @NotNull
    public CompareMode getFirstMode() {
        return CompareMode.HEAD;
    }

    @NotNull
    public CompareMode getSecondMode() {
        return CompareMode.INDEX;
    }
}
