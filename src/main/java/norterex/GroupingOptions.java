/*
 * Immutable bundle of ref-grouping settings handed to collectors and groups: whether a full set of
 * every ref is kept, the caps passed to RefSets.merge for group ref sets and for single refs, and
 * a collapseGroups flag that is only stored and returned here.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

public class GroupingOptions
{
    /**
     * The two-argument constructor reads both properties once, so an instance keeps the limits in
     * force when it was built.
     */
    private static final IntProperty groupCanonicalLimitProp = new @QPropDescI( key = "taggrouping.groupCanonicalLimit", def = 10, needsRestart = false, desc = "When mapping refs of a group, this limits the amount of 'concurrent' refs to be managed. Using high values in combination with specific repository structures may become inefficient." ) GroupCanonicalLimitProp();
    private static final IntProperty singleLimitProp = new @QPropDescI( key = "taggrouping.singleLimit", def = 100, needsRestart = false, desc = "When mapping refs, this limits the amount of 'concurrent' refs to be managed. Using high values in combination with specific repository structures may become inefficient." ) SingleLimitProp();

    private final boolean collapseGroups;
    /**
     * When true, each RefGroup keeps an unbounded HashSet of all its refs, and
     * RefGroupCollector.getAllRefs returns refs instead of null.
     */
    private final boolean keepRefSet;
    /**
     * Cap for a group's older and younger sets (default 10); singleLimit caps refs matching no
     * group (default 100).
     */
    private final int groupCanonicalLimit;
    private final int singleLimit;

    public GroupingOptions( boolean collapseGroups, boolean keepRefSet )
    {
        this( collapseGroups, keepRefSet, groupCanonicalLimitProp.getValue(), singleLimitProp.getValue() );
    }

    public GroupingOptions( boolean collapseGroups, boolean keepRefSet, int groupCanonicalLimit, int singleLimit )
    {
        this.collapseGroups = collapseGroups;
        this.keepRefSet = keepRefSet;
        this.groupCanonicalLimit = groupCanonicalLimit;
        this.singleLimit = singleLimit;
    }

    public boolean isCollapseGroups()
    {
        return collapseGroups;
    }

    public boolean isKeepRefSet()
    {
        return keepRefSet;
    }

    public int getGroupCanonicalLimit()
    {
        return groupCanonicalLimit;
    }

    public int getSingleLimit()
    {
        return singleLimit;
    }
}
