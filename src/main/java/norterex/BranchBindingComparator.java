/*
 * Orders branch bindings by specificity, judged separately on the SVN path and on the git ref. A
 * side with fewer asterisks, or with equal counts but a path relation found by PathUtils, decides
 * the position. When the two sides disagree, the bindings compare as equal.
 */
package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class BranchBindingComparator implements Comparator {
    public int compareBindings(@NotNull BranchBinding o1, @NotNull BranchBinding o2) {
        String svnPath1 = o1.getSvnPath();
        String svnPath2 = o2.getSvnPath();
        String gitRef1 = o1.getGitReference().getName();
        String gitRef2 = o2.getGitReference().getName();
        PartialOrder order1 = compareWildcardCount(svnPath1, svnPath2);
        PartialOrder order2 = compareWildcardCount(gitRef1, gitRef2);

        if (order1 == PartialOrder.INCOMPARABLE) {
            // Only one side can be ordered, so that side decides. Its sign is negated so LESS
            // (more wildcards) sorts later.
            if (order2 != PartialOrder.INCOMPARABLE)
                return - order2.getSign();
        } else if (order1 == PartialOrder.LESS) {
            if (order2 == PartialOrder.INCOMPARABLE || order2 == PartialOrder.LESS)
                return 1;
        } else if (order1 == PartialOrder.GREATER) {
            if (order2 == PartialOrder.INCOMPARABLE || order2 == PartialOrder.GREATER)
                return -1;
        }

        return 0;
    }

    /**
     * The result is based on the second count minus the first, so LESS means value1 has more
     * asterisks. Equal counts defer to comparePaths with the arguments swapped.
     */
    public static @NotNull PartialOrder compareWildcardCount(@NotNull String value1, @NotNull String value2) {
        int numberOfAsterisksSvn = BranchBinding.countAsterisks(value1);
        int numberOfAsterisksGitRef = BranchBinding.countAsterisks(value2);
        PartialOrder order = PartialOrder.fromSign(numberOfAsterisksGitRef - numberOfAsterisksSvn);
        if (order != PartialOrder.EQUAL) {
            return order;
        }

        return comparePaths(value2, value1);
    }

    public static @NotNull PartialOrder comparePaths(@NotNull String path1, @NotNull String path2) {
        if (path1.equals(path2)) {
            return PartialOrder.EQUAL;
        }

        if (PathUtils.matchesSegmentsWithStar(path2, path1)) {
            return PartialOrder.LESS;
        }

        if (PathUtils.matchesSegmentsWithStar(path1, path2)) {
            return PartialOrder.GREATER;
        }

        return PartialOrder.INCOMPARABLE;
    }

    @Override
    public int compare(@NotNull Object o1, @NotNull Object o2) {
        return compareBindings((BranchBinding) o1, (BranchBinding) o2);
    }
}
