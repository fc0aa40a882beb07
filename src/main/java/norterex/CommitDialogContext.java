package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the commit dialog needs of the repository it commits to.
 */
public interface CommitDialogContext {

    /** The issue trackers commit messages may refer to. */
    @NotNull
    BugtrackerHost getBugtrackerHost();

    /** Which changes are listed and whether amending is allowed. */
    @NotNull
    AmendOptions getAmendOptions();

    /** The log of the repository, null if it has none. */
    @Nullable
    LogChooserContext getLogChooserContext();
}
