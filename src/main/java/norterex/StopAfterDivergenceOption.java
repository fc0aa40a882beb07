package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Whether a Git-Flow operation stops once fetching brought remote commits that diverge from the
 * local branch; on by default.
 */
@QPropDescB(
    key = "gitflow.stopAfterFetchingDivergence",
    def = true,
    needsRestart = false,
    desc = "Stop the current operation after fetching remote commits which are now resulting in a divergence between remote and local branch. Even though Git-Flow can handle such scenarios, it's usually easier to understand the overall operation result when performing the operation in two steps."
)
final class StopAfterDivergenceOption extends BooleanProperty {
}
