/*
 * Boolean setting repositorySearch.autoSearchInDialog, default true, no restart needed; when true,
 * RepositorySearchDialog searches the default directories as soon as it opens.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class AutoSearchInDialogProp extends @QPropDescB(key = "repositorySearch.autoSearchInDialog", def = true, needsRestart = false, desc = "" +
  "By default, when opening the 'Search for Repositories' dialog the default directories are searched. " +
  "Set this option to `false` to disable this automatic search, e.g. if you are using a HDD and the default " +
  "search is too slow for you.") BooleanProperty
{
}
