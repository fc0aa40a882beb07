/*
 * Holds eight status-view switches in memory, backed by a SettingsNode. The constructor loads each
 * switch from its view-prefixed key, falling back to a default. The getters read the fields. Each
 * setter updates its field and writes the same key back at once. copyFrom and copyTo move all
 * eight values between two instances. Only copyTo goes through the setters, so only copyTo stores
 * the values in the receiving node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ViewOptions implements FilterPreferences {
    @NotNull
    private final SettingsNode preferences;

    // Note: please keep in sync with "copyFrom" and "copyTo"!
    private boolean recursive;
    private boolean fromSubmodules;
    private boolean ignoredFiles;
    private boolean renameSources;
    private boolean skipped;
    private boolean unversionedFiles;
    private boolean unchangedFiles;
    private boolean unchangedAssumed;

    public ViewOptions(@NotNull SettingsNode preferences) {
        if (preferences == null) {
            throwNullViolation(0);
        }
        this.preferences = preferences;

        // Defaults: recursive, submodules and unversioned files are on. Ignored files, rename
        // sources, skipped, unchanged and assumed-unchanged are off.
        recursive = preferences.getBoolean("viewRecursive", true);
        fromSubmodules = preferences.getBoolean("viewFromSubmodules", true);
        ignoredFiles = preferences.getBoolean("viewIgnoredFiles", false);
        renameSources = preferences.getBoolean("viewRenameSources", false);
        skipped = preferences.getBoolean("viewSkipped", false);
        unversionedFiles = preferences.getBoolean("viewUnversionedFiles", true);
        unchangedFiles = preferences.getBoolean("viewUnchangedFiles", false);
        unchangedAssumed = preferences.getBoolean("viewUnchangedAssumed", false);
        // viewStagedFiles has no field here, and each construction removes that key from the node.
        preferences.remove("viewStagedFiles");
    }

    // FilterPreferences

    @Override
    public boolean isShowIgnoredFiles() {
        return ignoredFiles;
    }

    @Override
    public boolean isShowRenameSources() {
        return renameSources;
    }

    @Override
    public boolean isShowSkipped() {
        return skipped;
    }

    @Override
    public boolean isShowUnversionedFiles() {
        return unversionedFiles;
    }

    @Override
    public boolean isShowUnchangedFiles() {
        return unchangedFiles;
    }

    @Override
    public boolean isShowUnchangedAssumed() {
        return unchangedAssumed;
    }

    // Our public API

    public boolean isRecursive() {
        return recursive;
    }

    /**
     * The field and the stored key change together, so a new ViewOptions over the same node starts
     * with this value.
     */
    public void setRecursive(boolean value) {
        this.recursive = value;
        preferences.setBoolean("viewRecursive", value);
    }

    public boolean isFromSubmodules() {
        return fromSubmodules;
    }

    public void setFromSubmodules(boolean value) {
        this.fromSubmodules = value;
        preferences.setBoolean("viewFromSubmodules", value);
    }

    public void setShowIgnoredFiles(boolean value) {
        this.ignoredFiles = value;
        preferences.setBoolean("viewIgnoredFiles", value);
    }

    public void setShowRenameSources(boolean value) {
        this.renameSources = value;
        preferences.setBoolean("viewRenameSources", value);
    }

    public void setShowSkipped(boolean value) {
        this.skipped = value;
        preferences.setBoolean("viewSkipped", value);
    }

    public void setShowUnversionedFiles(boolean value) {
        this.unversionedFiles = value;
        preferences.setBoolean("viewUnversionedFiles", value);
    }

    public void setShowUnchangedFiles(boolean value) {
        this.unchangedFiles = value;
        preferences.setBoolean("viewUnchangedFiles", value);
    }

    public void setShowUnchangedAssumed(boolean value) {
        this.unchangedAssumed = value;
        preferences.setBoolean("viewUnchangedAssumed", value);
    }

    /**
     * Fields are assigned directly. This object's node keeps its old values until setters write
     * them.
     */
    public void copyFrom(@NotNull ViewOptions source) {
        if (source == null) {
            throwNullViolation(1);
        }

        this.recursive = source.recursive;
        this.fromSubmodules = source.fromSubmodules;
        this.ignoredFiles = source.ignoredFiles;
        this.renameSources = source.renameSources;
        this.skipped = source.skipped;
        this.unversionedFiles = source.unversionedFiles;
        this.unchangedFiles = source.unchangedFiles;
        this.unchangedAssumed = source.unchangedAssumed;
    }

    /**
     * Each of the target's setters runs, so all eight keys are written to the target's node, even
     * when a value is unchanged.
     */
    public void copyTo(@NotNull ViewOptions target) {
        if (target == null) {
            throwNullViolation(2);
        }

        target.setRecursive(recursive);
        target.setFromSubmodules(fromSubmodules);
        target.setShowIgnoredFiles(ignoredFiles);
        target.setShowRenameSources(renameSources);
        target.setShowSkipped(skipped);
        target.setShowUnversionedFiles(unversionedFiles);
        target.setShowUnchangedFiles(unchangedFiles);
        target.setShowUnchangedAssumed(unchangedAssumed);
    }

    /**
     * Every checked parameter is the only argument of its method, so the message names position 0
     * for any index.
     */
    private static void throwNullViolation(final int index) {
        final String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }
}
