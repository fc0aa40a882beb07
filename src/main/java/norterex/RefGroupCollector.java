/*
 * Accumulates refs reaching one graph node. A ref is first offered to existing groups; otherwise
 * TagGroupConfig either gives a pattern and order for a new group, or accepts it as a single ref
 * merged into a capped, older-preferring set, or rejects it. merge folds in another collector,
 * joining groups of equal order and optionally unioning the two union-find roots, while rebase
 * copies a collector onto a fresh node. snapshot turns the state into a ResultBatch of group
 * summaries sorted by order plus the single refs; beginBatch and endBatch must be called in
 * matching pairs.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects refs for a graph node, either into pattern groups or as bounded single refs.
 * beginBatch()/endBatch() count nested usages; isIdle() tells whether none is active.
 */
class RefGroupCollector
{
    /**
     * Sorts groups by order and asserts that two distinct groups in one list never share an order.
     */
    private static final Comparator orderComparator = (Comparator<RefGroup>)( a, b ) ->
    {
        int result = Integer.compare( a.getOrder(), b.getOrder() );
        Assertions.assertTrue( result != 0 || a == b );
        return result;
    };

    @NotNull
    private final TagGroupConfig refLookup;

    @NotNull
    private final GroupingOptions options;

    /**
     * Not final: merge replaces it with the union of both roots when asked to.
     */
    @NotNull
    private UnionFindNode root;

    @Nullable
    private List groups;

    /**
     * RefSets value of refs that matched no group, capped by the single limit; null until the
     * first such ref.
     */
    @Nullable
    private Object singles;

    /**
     * Batch nesting count; endBatch asserts it is above zero before decrementing.
     */
    private int depth;

    /**
     * Shared with any rebased copy and passed through to every ResultBatch.
     */
    private final Map indexMap;

    public static RefGroupCollector create( @NotNull Object id, @NotNull TagGroupConfig refLookup, @NotNull GroupingOptions options, @NotNull Map indexMap, @NotNull NodeFactory factory )
    {
        return new RefGroupCollector( factory.newNode( id ), refLookup, options, indexMap );
    }

    /**
     * The copy gets a fresh node and a depth of zero; its groups are re-attached to the new node
     * and its singles copied, while lookup, options and indexMap are shared.
     */
    public static RefGroupCollector rebase( @NotNull Object id, @NotNull RefGroupCollector other, @NotNull NodeFactory factory )
    {
        UnionFindNode newRoot = factory.newNode( id );
        RefGroupCollector result = new RefGroupCollector( newRoot, other.refLookup, other.options, other.indexMap );

        if( other.groups != null )
        {
            result.groups = new ArrayList();
            for( RefGroup group : (List<RefGroup>)other.groups )
            {
                result.groups.add( RefGroup.copyFor( newRoot, group ) );
            }
        }
        result.singles = RefSets.copy( other.singles, RefPreference.preferOlder );

        return result;
    }

    private RefGroupCollector( @NotNull UnionFindNode root, @NotNull TagGroupConfig refLookup, @NotNull GroupingOptions options, @NotNull Map indexMap )
    {
        this.root = root;
        this.refLookup = refLookup;
        this.options = options;
        this.indexMap = indexMap;
    }

    @Override
    public String toString()
    {
        return root + " (groups=" + groups + ";singles=" + singles + ")";
    }

    public void beginBatch()
    {
        depth++;
    }

    public void endBatch()
    {
        Assertions.assertTrue( depth > 0 );
        --depth;
    }

    public boolean isIdle()
    {
        return depth == 0;
    }

    /**
     * Groups are visited in order. A group's older refs become its ordered list, and younger refs
     * not in that list become rotated refs: older [a, b] and younger [b, c] give ordered [a, b]
     * and rotated [c].
     */
    @NotNull
    public ResultBatch snapshot()
    {
        List groupSummaries = new ArrayList();
        Set groupRefs = new HashSet();
        Set allRefs = new HashSet();
        boolean expandable = false;

        if( groups != null )
        {
            for( RefGroup group : (List<RefGroup>)CollectionUtils.sorted( groups, orderComparator ) )
            {
                List orderedRefs = new ArrayList();
                List rotatedRefs = new ArrayList();
                for( GitRef refName : (Collection<GitRef>)group.getOlderRefs() )
                {
                    // Asserts that no ref sits in the older sets of two groups; the same is
                    // asserted for younger sets below.
                    Assertions.assertTrue( groupRefs.add( refName ) );
                    orderedRefs.add( refName );
                }

                for( GitRef refName : (Collection<GitRef>)group.getYoungerRefs() )
                {
                    Assertions.assertTrue( allRefs.add( refName ) );
                    if( !orderedRefs.contains( refName ) )
                    {
                        rotatedRefs.add( refName );
                    }
                }
                groupSummaries.add( new ChangeSummary( orderedRefs, rotatedRefs, group.getOrder() ) );
                // The batch is expandable if any group's older set or the singles set is
                // expandable as RefSets reports.
                expandable |= group.hasOlderRefs();
            }
        }

        Collection singles = RefSets.toCollection( this.singles );
        List singleRefs = new ArrayList( singles );

        return new ResultBatch( groupSummaries, singleRefs, expandable || ( RefSets.isExpandable( this.singles ) ), refLookup, indexMap );
    }

    /**
     * Returns null unless keepRefSet is on; then it is the union of every group's full ref set and
     * the capped singles.
     */
    @Nullable
    public Collection getAllRefs()
    {
        if( !options.isKeepRefSet() )
        {
            return null;
        }

        Set result = new HashSet();
        if( groups != null )
        {
            for( RefGroup group : (List<RefGroup>)groups )
            {
                result.addAll( (Collection)Assertions.assertNotNull( group.getRefs() ) );
            }
        }
        result.addAll( RefSets.toCollection( singles ) );
        return result;
    }

    public void clearYoungerRefs()
    {
        if( groups != null )
        {
            for( RefGroup group : (List<RefGroup>)groups )
            {
                group.clearYoungerRefs();
            }
        }
    }

    public void addRef( @NotNull GitRef refName, int orderInGroup )
    {
        if( groups != null )
        {
            // The first group whose pattern matches takes the ref, so list order decides between
            // overlapping patterns.
            for( RefGroup group : (List<RefGroup>)groups )
            {
                if( group.addRef( refName, orderInGroup ) )
                {
                    return;
                }
            }
        }

        // A non-null pair holds the pattern first and the Integer order second.
        ControlPair pair = refLookup.findGroup( refName );
        if( pair == null )
        {
            // Refs matching neither a group nor the single rule are dropped.
            if( !refLookup.matchesSingle( refName ) )
            {
                return;
            }
            // Single refs carry no node, unlike group refs.
            singles = RefSets.merge( singles, RefSets.create( refName, null, orderInGroup ), options.getSingleLimit(), RefPreference.preferOlder );
        }
        else
        {
            if( groups == null )
            {
                groups = new ArrayList();
            }
            RefGroup group = RefGroup.create( root, (RefPattern)pair.first, ( (Integer)pair.second ).intValue(), refName, orderInGroup, options );
            groups.add( group );
        }
    }

    /**
     * Groups of the other collector are joined with this one's group of the same order, or copied
     * onto this root when none exists; singles are merged under the single limit either way.
     */
    public void merge( @NotNull RefGroupCollector oldestFirst, boolean merge )
    {
        if( oldestFirst.groups != null )
        {
            if( groups == null )
            {
                groups = new ArrayList();
            }
            for( RefGroup group : (List<RefGroup>)oldestFirst.groups )
            {
                RefGroup matching = findGroup( this, group.getOrder() );
                if( matching != null )
                {
                    matching.mergeFrom( group );
                }
                else
                {
                    groups.add( RefGroup.copyFor( root, group ) );
                }
            }
        }
        singles = RefSets.merge( singles, oldestFirst.singles, options.getSingleLimit(), RefPreference.preferOlder );

        // Only with the flag set do the two roots become one union-find set; otherwise they stay
        // apart.
        if( merge )
        {
            root = UnionFindNode.union( root, oldestFirst.root );
        }
    }

    /**
     * Linear search returning the first group of the given order, or null.
     */
    @Nullable
    private static RefGroup findGroup( @NotNull RefGroupCollector groupsLookup, int order )
    {
        if( groupsLookup.groups == null )
        {
            return null;
        }
        for( RefGroup group : (List<RefGroup>)groupsLookup.groups )
        {
            if( group.getOrder() != order )
            {
                continue;
            }
            return group;
        }
        return null;
    }
}
