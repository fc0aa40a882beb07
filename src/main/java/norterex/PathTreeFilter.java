/*
 * Tree comparison filter that marks an entry interesting in four cases: its path and an included
 * path are in a PathUtils.isPrefixPath relation in either order, one of the prefixes is a prefix
 * of its path, CHANGED_IF_BOTH_EXIST reports it, or its two sides have different SVN properties.
 * Descent is delegated unchanged to CHANGED_IF_BOTH_EXIST.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.tmatesoft.svn.core.SVNProperties;

public class PathTreeFilter implements TreeChangeFilter {
    private final List includedPaths;
    private final List prefixes;

    public PathTreeFilter(List includedPaths, List prefixes) {
        this.includedPaths = includedPaths;
        this.prefixes = prefixes;
    }

    @Override
    public boolean isInteresting(TreeComparison qc) {
        String path = qc.getPath();
        for (String testPath : (List<String>) this.includedPaths) {
            if (PathUtils.isPrefixPath(path, testPath, false) || PathUtils.isPrefixPath(testPath, path, false)) {
                return true;
            }
        }

        for (String testPath : (List<String>) this.prefixes) {
            if (PathUtils.isPrefixPath(testPath, path, false)) {
                return true;
            }
        }

        if (TreeChangeFilter.CHANGED_IF_BOTH_EXIST.isInteresting(qc)) {
            return true;
        }

        return this.propertiesChanged(qc);
    }

    @Override
    public boolean shouldDescend(TreeComparison qc) {
        return TreeChangeFilter.CHANGED_IF_BOTH_EXIST.shouldDescend(qc);
    }

    private boolean propertiesChanged(TreeComparison qc) {
        GitTreeEntry entryOld = qc.getEntry(0);
        GitTreeEntry entryNew = qc.getEntry(1);
        Map propertiesOld = entryOld.getProperties();
        Map propertiesNew = entryNew.getProperties();
        // compareTo yields the properties that differ between the two sides; any entry in the
        // result counts as a change.
        return SVNProperties.wrap(propertiesOld).compareTo(SVNProperties.wrap(propertiesNew)).size() != 0;
    }
}
