package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Whether finishing a Git-Flow release tags the last release commit instead of the merge commit
 * on master; off by default.
 */
@QPropDescB(
    key = "gitflow.tagLastReleaseCommitInsteadOfMaster",
    def = false,
    needsRestart = false,
    desc = "Set the option to `true` to make NorteRex tag the last release commit instead of the subsequent merge commit on master when finishing a Git-Flow release."
)
final class TagLastReleaseCommitOption extends BooleanProperty {
}
