package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the commits of a rebase are shown: which refs, with which labels.
 */
public interface RebaseOptions {
    @Nullable
    RefFilter getFilter();

    /**
     * The labels shown for commits, by commit.
     */
    @NotNull
    Map getLabelMap();

    @NotNull
    RefTable getRefTable();

    /** The blame shown beside the commits, null when none is shown. */
    @Nullable
    AnnotationInfo getAnnotation();
}
