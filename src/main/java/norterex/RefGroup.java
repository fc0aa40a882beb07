/*
 * Holds the refs matching one pattern for a union-find node as two sets built by RefSets, one
 * merged preferring older refs and one preferring younger, each capped by the group canonical
 * limit. A collector creates a group on its first matching ref, feeds later matching refs through
 * addRef, and folds in a group of equal order from another collector through mergeFrom; copyFor
 * re-attaches a copy to a new node. With keepRefSet on, an uncapped set of every added ref is kept
 * as well.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefGroup
{
    @NotNull
    private final UnionFindNode node;

    @NotNull
    private final RefPattern pattern;

    /**
     * Group order from TagGroupConfig; collectors match and sort groups by this value alone.
     */
    private final int order;

    /**
     * Non-null only when keepRefSet is on; unlike the capped sets it never drops a ref.
     */
    @Nullable
    private final Set refs;

    @Nullable
    private Object olderRefs;

    /**
     * Null after clearYoungerRefs; the next addRef or mergeFrom rebuilds it from olderRefs.
     */
    @Nullable
    private Object youngerRefs;

    @NotNull
    private final GroupingOptions options;

    public static boolean matches( @NotNull GitRef refName, @NotNull RefPattern pattern )
    {
        return pattern.matcher( refName.getName() ).matches();
    }

    /**
     * The caller must pass a ref that matches the pattern, which is asserted. The single-ref
     * object from RefSets.create starts out as both the older and the younger set.
     */
    public static RefGroup create( @NotNull UnionFindNode node, @NotNull RefPattern pattern, int order, @NotNull GitRef refName, int orderInGroup, @NotNull GroupingOptions options )
    {
        Assertions.assertTrue( matches( refName, pattern ) );

        Set set = null;
        if( options.isKeepRefSet() )
        {
            set = new HashSet();
            set.add( refName );
        }

        Object refs = RefSets.create( refName, node, orderInGroup );

        return new RefGroup( node, pattern, order, set, refs, refs, options );
    }

    /**
     * Copies the full ref set and both capped sets onto the given node; a cleared younger set
     * stays null.
     */
    public static RefGroup copyFor( @NotNull UnionFindNode node, @NotNull RefGroup original )
    {
        return new RefGroup(
            node, original.pattern, original.order,
            original.refs != null ? new HashSet( original.refs ) : null,
            RefSets.copy( original.olderRefs, RefPreference.preferOlder ),
            RefSets.copy( original.youngerRefs, RefPreference.preferYounger ),
            original.options
            );
    }

    private RefGroup( @NotNull UnionFindNode node, @NotNull RefPattern pattern, int order, @Nullable Set refs, @Nullable Object olderRefs, @Nullable Object youngerRefs, @NotNull GroupingOptions options )
    {
        this.node = node;
        this.pattern = pattern;
        this.order = order;
        this.olderRefs = olderRefs;
        this.youngerRefs = youngerRefs;
        this.refs = refs;
        this.options = options;
    }

    @Override
    public String toString()
    {
        return "(" + pattern + ":" + olderRefs + ")";
    }

    /**
     * Returns false without change when the ref does not match, so a caller can offer the ref to
     * the next group.
     */
    public boolean addRef( @NotNull GitRef refName, int orderInGroup )
    {
        if( !matches( refName, pattern ) )
        {
            return false;
        }

        Object refs = RefSets.create( refName, node, orderInGroup );
        olderRefs = RefSets.merge( olderRefs, refs, options.getGroupCanonicalLimit(), RefPreference.preferOlder );

        // After clearYoungerRefs the younger set is rebuilt from the already updated older set, so
        // it also holds the new ref.
        if( youngerRefs == null )
        {
            youngerRefs = RefSets.copy( olderRefs, RefPreference.preferYounger );
        }
        else
        {
            youngerRefs = RefSets.merge( youngerRefs, refs, options.getGroupCanonicalLimit(), RefPreference.preferYounger );
        }

        if( this.refs != null )
        {
            this.refs.add( refName );
        }
        return true;
    }

    @Nullable
    public Set getRefs()
    {
        return refs;
    }

    @NotNull
    public Collection getOlderRefs()
    {
        return RefSets.toCollection( olderRefs );
    }

    @NotNull
    public Collection getYoungerRefs()
    {
        return RefSets.toCollection( youngerRefs );
    }

    public void clearYoungerRefs()
    {
        youngerRefs = null;
    }

    public int getOrder()
    {
        return order;
    }

    /**
     * Older sets always merge; if this group's younger set was cleared it is rebuilt from the
     * merged older set, and if only the other one was cleared this group's younger set is left as
     * is.
     */
    public void mergeFrom( @NotNull RefGroup oldestFirst )
    {
        olderRefs = RefSets.merge( olderRefs, oldestFirst.olderRefs, options.getGroupCanonicalLimit(), RefPreference.preferOlder );

        if( youngerRefs == null )
        {
            youngerRefs = RefSets.copy( olderRefs, RefPreference.preferYounger );
        }
        else if( oldestFirst.youngerRefs != null )
        {
            youngerRefs = RefSets.merge( youngerRefs, oldestFirst.youngerRefs, options.getGroupCanonicalLimit(), RefPreference.preferYounger );
        }

        if( refs != null )
        {
            // Both groups must keep ref sets, which holds when they share options with keepRefSet
            // on.
            refs.addAll( (Collection)Assertions.assertNotNull( oldestFirst.refs ) );
        }
    }

    public boolean hasOlderRefs()
    {
        return RefSets.isExpandable( olderRefs );
    }
}
