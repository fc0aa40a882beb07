/*
 * Holds, per branch, a commit list and the offset of its first entry. The lists are filled through
 * put and read by ParentGraph to turn a list index into a revision.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitLists
{
    private final Map commitLists = new HashMap();
    private final Map offsets = new HashMap();

    @NotNull
    public Set getBranches() {
        return commitLists.keySet();
    }

    /*
     * Returns the commits of the branch, or an empty list if none were stored.
     */
    @NotNull
    public List getCommits(@NotNull Branch ref) {
        List entries = findCommits(ref);
        // Wraps the stored list in a read-only view, while findCommits returns the stored list
        // itself or null.
        return (entries == null) ? Collections.emptyList() : Collections.unmodifiableList(entries);
    }

    /*
     * Returns the stored commits of the branch, or null.
     */
    @Nullable
    public List findCommits(@NotNull Branch ref) {
        List x = (List)commitLists.get(ref);
        return (x == null) ? null : x;
    }

    public void put(@NotNull Branch ref, @NotNull List fs, int offset)
    {
        commitLists.put(ref, fs);

        // A second put for the same branch replaces both the list and the offset. getOffset gives
        // 0 for an unknown branch.
        offsets.put(ref, offset);
    }

    public int getOffset(@NotNull Branch ref) {
        Integer numObj = (Integer)offsets.get(ref);
        return numObj == null ? 0 : numObj.intValue();
    }
}
