/*
 * Holds Subversion merge info as a map from source path to SVNMergeRangeList, parsed and combined
 * through SVNKit's SVNMergeInfoUtil. Each instance keeps its own sorted copy of the map, so its
 * formatted text, which equals and hashCode use, does not depend on the order the map was filled
 * in. Union and difference build new instances, and null stands for absent merge info.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNMergeRangeList;
import org.tmatesoft.svn.core.internal.util.SVNMergeInfoUtil;

public class SvnMergeInfo {
    private final Map ranges;

    /**
     * A null value gives null, and so does text SVNKit cannot parse, so callers cannot tell
     * malformed text from absent text.
     */
    public static SvnMergeInfo parse(String value) {
        if (value == null) {
            return null;
        }
        try {
            HashMap map = new HashMap();
            SVNMergeInfoUtil.parseMergeInfo(new StringBuffer(value), map);
            return new SvnMergeInfo(map);
        }
        catch (SVNException ignored) {
            return null;
        }
    }

    /**
     * With a null first argument the second is returned as is, even when it is null too; otherwise
     * mergeWith deals with a null second.
     */
    @Nullable
    public static SvnMergeInfo merge(@Nullable SvnMergeInfo a, @Nullable SvnMergeInfo b) {
        if (a == null) {
            return b;
        }
        return a.mergeWith(b);
    }

    public SvnMergeInfo(Map ranges) {
        super();
        // The TreeMap copy sorts keys by path, which fixes the order formatRanges writes them in.
        this.ranges = new TreeMap(ranges);
    }

    @Override
    public String toString() {
        return this.formatRanges();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || this.getClass() != object.getClass()) {
            return false;
        }
        SvnMergeInfo tmp = (SvnMergeInfo) object;
        // Equality compares formatted text, and hashCode uses the same text, so equal objects
        // agree.
        return this.formatRanges().equals(tmp.formatRanges());
    }

    @Override
    public int hashCode() {
        return this.formatRanges().hashCode();
    }

    /**
     * A read-only view of the live map; the range lists inside it are not copied.
     */
    public Map getRanges() {
        return Collections.unmodifiableMap(this.ranges);
    }

    @NotNull
    public String formatRanges() {
        StringBuilder sb = new StringBuilder();
        Iterator localIterator = this.ranges.keySet().iterator();
        while (localIterator.hasNext()) {
            String key = (String) localIterator.next();
            sb.append(key);
            sb.append(":");
            sb.append(((SVNMergeRangeList) this.ranges.get(key)).toString());
            sb.append('\n');
        }
        // One "path:ranges" line per key; trim drops the last newline, and an empty map yields "".
        return sb.toString().trim();
    }

    @NotNull
    @SneakyThrows
    public SvnMergeInfo mergeWith(@Nullable SvnMergeInfo toMerge) {
        if (toMerge == null) {
            return this;
        }
        try {
            // A fresh copy of this instance's ranges is what gets merged into, so this instance's
            // own map is not the one handed in.
            Map merged = SVNMergeInfoUtil.mergeMergeInfos(new TreeMap(this.ranges), toMerge.ranges);
            return new SvnMergeInfo(merged);
        }
        catch (SVNException e) {
            throw new BindingFormatException(e);
        }
    }

    @Nullable
    public SvnMergeInfo subtract(@Nullable SvnMergeInfo mergeInfo) {
        if (mergeInfo == null) {
            return this;
        }
        // Removes the argument's ranges from this instance's ranges; when no path keeps any range,
        // null is returned rather than an empty instance.
        Map result = SVNMergeInfoUtil.removeMergeInfo(mergeInfo.ranges, this.ranges);
        if (result.size() == 0) {
            return null;
        }
        return new SvnMergeInfo(result);
    }
}
