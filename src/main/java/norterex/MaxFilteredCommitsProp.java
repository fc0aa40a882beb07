package norterex;

import com.miratra.q.core.prop.IntProp;
import com.miratra.q.core.prop.QPropDescI;

/**
 * The maximum number of commits loaded when filtering the log graph.
 */
@QPropDescI(key = "log.graph.maxFilteredCommits", def = 10000, needsRestart = false,
        desc = "The maximum number of commits to load when filtering. Too high values risk an out-of-memory-error.")
final class MaxFilteredCommitsProp extends IntProp {
}
