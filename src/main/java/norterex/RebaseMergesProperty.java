/*
 * Boolean setting, default false, that when true stops rebases from preserving merges; an
 * alternate key is also accepted.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
  key = "rebase.disableRebaseMerges", def = false,
  alternates = {
    "rebase.disablePreserveMerges",
  },
  desc = "Set this option to `true` to skip `--rebase-merges` option even if NorteRex has detected that one of the commits to rebase is a merge commit."
)
class RebaseMergesProperty extends BooleanProperty {
}
