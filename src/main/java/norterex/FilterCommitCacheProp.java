package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProp;

/**
 * Whether commits read for filtering the log graph are cached: `auto`, `always` or `never`.
 */
@QPropDescS(key = "log.graph.filterCommitCache", def = "auto", needsRestart = false,
        desc = "When filtering commits in the Log graph, it's usually necessary to read all commits from " +
                "the repository. For most small and medium-sized repositories, it's fine to cache these commits " +
                "for subsequent filtering to perform much faster. For large repositories, filtering these commits " +
                "might require too much memory. By default, NorteRex will decide whether to cache or not based on " +
                "the repository size (`auto`). To force caching commits always, set to `always`, to never cache commits set to `never`.")
final class FilterCommitCacheProp extends StringProp {
}
