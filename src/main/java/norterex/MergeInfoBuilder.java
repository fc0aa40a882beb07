/*
 * Collects revision ranges per repository path under a root and turns them into SvnMergeInfo.
 * Calls to addRevision or addRange chain on the builder, and build reverses each path's range
 * list, coalesces it and wraps the map, or yields null when nothing was added.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNMergeRangeList;

public class MergeInfoBuilder {
    private final String rootPath;
    private Map rangesByPath;

    public MergeInfoBuilder(@NotNull String rootPath) {
        super();
        this.rootPath = rootPath;
        this.rangesByPath = new HashMap();
    }

    public MergeInfoBuilder addRevision(String path, long revisionId) {
        return this.addRange(path, revisionId, revisionId);
    }

    @NotNull
    public MergeInfoBuilder addRange(String path, long from, long to) {
        // Paths are joined onto the root and made absolute, so repeated calls for one path share a
        // single range list.
        String actualPath = "/" + PathUtils.joinPath(this.rootPath, path);
        SVNMergeRangeList list;
        if ((list = (SVNMergeRangeList) this.rangesByPath.get(actualPath)) == null) {
            // SVN merge ranges start exclusively, so from - 1 is stored: addRevision(path, 5)
            // gives the range 4-5, which covers revision 5 alone; ranges are marked inheritable.
            list = new SVNMergeRangeList(from - 1, to, true);
            this.rangesByPath.put(actualPath, list);
        }
        else {
            list.pushRange(from - 1, to, true);
        }
        return this;
    }

    @Nullable
    public SvnMergeInfo build() {
        if (this.rangesByPath.size() == 0) {
            return null;
        }
        this.rangesByPath = MergeInfoBuilder.reverseRanges(this.rangesByPath);
        this.rangesByPath = this.normalize(this.rangesByPath);
        return new SvnMergeInfo(this.rangesByPath);
    }

    @NotNull
    private static Map reverseRanges(@NotNull Map rangesByPath) {
        Iterator i$ = rangesByPath.entrySet().iterator();
        while (i$.hasNext()) {
            Map.Entry entry = (Map.Entry) i$.next();
            List list = ((SVNMergeRangeList) entry.getValue()).getRangesAsList();
            Collections.reverse(list);
            entry.setValue(SVNMergeRangeList.fromCollection(list));
        }
        return rangesByPath;
    }

    @NotNull
    private Map normalize(@NotNull Map map) {
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet())
            entry.setValue(RangeUtil.coalesceRanges((SVNMergeRangeList) entry.getValue(), null));
        return map;
    }
}
