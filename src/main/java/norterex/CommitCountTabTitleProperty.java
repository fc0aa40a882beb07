/*
 * Boolean property type for showing the commit count in the tab title, default false, with no
 * restart needed.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class CommitCountTabTitleProperty extends com.miratra.q.core.prop.@QPropDescB(key = "log.commits.showCommitCountInTabTitle", def = false, needsRestart = false, desc = "To see the loaded commit count in the Log's Commit tab title, set this property to `true`.") QPropB
{
}
