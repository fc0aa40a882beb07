package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The upstream of a local branch and how far the branch is ahead of and behind it.
 */
public interface RefTrackingInfo {

    @Nullable
    GitRef getUpstream();

    @Nullable
    Integer getAhead();

    @Nullable
    Integer getBehind();
}
