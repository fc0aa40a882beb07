/*
 * Indexes a layout's branch bindings in two segment tries and finds the bindings that can claim a
 * given SVN path or Git reference name. buildIndex inserts each binding of layout.allRefSpecs into
 * both tries and stores the binding's list index on the pattern's end node. collectMatches splits
 * the input into segments and lets matchNodes walk the trie, sorting the bindings it reaches into
 * three lists. It then orders the full matches with NodeComparator and picks the result from those
 * lists.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchMatcher {
    final SvnBranchLayout layout;
    private Comparator comparator;
    /**
     * Trie over SVN path segments; its end nodes hold indexes into layout.allRefSpecs.
     */
    private PatternNode includeTrie;
    /**
     * Trie over Git reference name segments, using the same indexes as includeTrie.
     */
    private PatternNode excludeTrie;

    BranchMatcher(SvnBranchLayout layout) {
        this.layout = layout;
        this.comparator = new NodeComparator(this);
    }

    /**
     * Both tries start null and are created by the first insertPattern call, so they stay null
     * when the binding list is empty.
     */
    public void buildIndex() {
        for (int i = 0; i < this.layout.allRefSpecs.size(); ++i) {
            final BranchBinding binding = (BranchBinding) this.layout.allRefSpecs.get(i);
            final int order = binding.getWildcardCount();
            final String svnPath = binding.getSvnPath();
            final String gitName = binding.getGitReference().getName();
            this.includeTrie = this.insertPattern(this.includeTrie, svnPath, i, order);
            this.excludeTrie = this.insertPattern(this.excludeTrie, gitName, i, order);
        }

    }

    public Iterable matchBranches(String svnPath) {
        return this.collectMatches(svnPath, this.includeTrie);
    }
    
    public Iterable matchBranchesForPath(Branch branch) {
        return this.collectMatches(branch.getName(), this.excludeTrie);
    }
   
    private List toBranchSpecs(List node) {
        final List result = new ArrayList();
        for (final Iterator iterator = node.iterator(); iterator.hasNext(); ) {
            final PatternNode patternNode = (PatternNode) iterator.next();
            result.add(this.layout.allRefSpecs.get(patternNode.branchIndex));
        }

        return result;
    }

    /**
     * Creates one node per segment on demand, shared by patterns that have a common prefix. Plain
     * names and "*" go to children; other wildcard segments go to patternChildren, keyed by their
     * raw text. A repeated pattern overwrites the end node's index. Only the root's maxDepth is
     * updated, to the largest segment count inserted.
     */
    private PatternNode insertPattern(PatternNode root, String pattern, int patternIndex, int order) {
        final PatternNode current = root == null ? new PatternNode() : root;
        PatternNode next = current;
        final Iterable segments = PathUtils.segmentsOf(pattern);

        for (final Iterator iterator = segments.iterator(); iterator.hasNext();) {
            final String segment = (String) iterator.next();
            // segments with wildcards other than a plain "*" are matched by pattern
            final Map childsContainer = ("*".equals(segment) || !PathUtils.containsWildcard(segment))
                      ? next.children 
                      : next.patternChildren;
            PatternNode child = (PatternNode) childsContainer.get(segment);
            if (child == null) {
                child = new PatternNode();
                childsContainer.put(segment, child);
            }

            next = child;
        }

        next.branchIndex = patternIndex;
        next.specificity = order;
        current.maxDepth = Math.max(current.maxDepth, PathUtils.countSegments(pattern));
        return current;
    }

    private @NotNull List collectMatches(String svnPath, PatternNode root) {
        final int depth = PathUtils.countSegments(svnPath);
        // Slot i holds the node reached after i segments. The walk can go below the path's end, so
        // the array is sized by the deepest pattern and not by the path.
        final PatternNode[] nodes = new PatternNode[root.maxDepth + 1];
        nodes[0] = root;
        final String[] segments = new String[depth];
        final Iterator segmentsIter = PathUtils.segmentsOf(svnPath).iterator();

        for (int i = 0; i < depth; ++i) {
            segments[i] = (String) segmentsIter.next();
        }

        List matches = new ArrayList();
        List mismatches = new ArrayList();
        List ignorebales = new ArrayList();
        // By matchNodes' parameter order, matches gets leaf bindings ending exactly at the path's
        // end. mismatches gets leaf bindings ending before it, and ignorebales gets bindings
        // reached only past it.
        boolean match = matchNodes(nodes, segments, 0, matches, mismatches, ignorebales);
        Collections.sort(matches, this.comparator);
        final List branches = this.toBranchSpecs(matches);
        // a fixed binding deeper than the path, or one ending above it, hides the wildcard matches
        if (this.findFirstIncluded(this.toBranchSpecs(ignorebales)) != null) {
            return Collections.emptyList();
        } else {
            // A fixed, non-wildcard full match is returned alone, ahead of any wildcard match.
            final BranchBinding included = this.findFirstIncluded(branches);
            if (included != null) {
                return Collections.singletonList(included);
            } else if (this.findFirstIncluded(this.toBranchSpecs(mismatches)) != null) {
                // A fixed binding that ends on a strict prefix of the path hides the wildcard
                // matches.
                return Collections.emptyList();
            } else if (!match) {
                // match is false when part of the walk ended on a non-leaf node or went past the
                // path's end.
                return Collections.emptyList();
            } else {
                return branches;
            }
        }
    }

    /**
     * Returns the first non-wildcard binding in list order, or null when the list is empty or
     * holds only wildcards.
     */
    private @Nullable BranchBinding findFirstIncluded(@NotNull List branches) {
        final Iterator iterator = branches.iterator();

        BranchBinding branch;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            branch = (BranchBinding) iterator.next();
        } while (branch.isWildcard());

        return branch;
    }

    // walks the trie along the path segments; returns whether every reached end is a leaf
    private boolean matchNodes(@NotNull PatternNode[] path, @NotNull String[] segments, int patternIndex, @NotNull List fullMatches, @NotNull List ignorables, @NotNull List unmatches) {
        boolean matches = true;
        PatternNode branchNode;
        // At the path's end, a leaf with a binding is a full match. A non-leaf is explored below
        // so that deeper bindings get reported, and false is returned.
        if (patternIndex ==  segments.length) {
            branchNode = path[patternIndex];
            final boolean leaf = branchNode.children.size() == 0 && branchNode.patternChildren.size() == 0;

            if (branchNode.branchIndex >= 0 && leaf) {
                fullMatches.add(branchNode);
            }

            if (!leaf) {
                Iterator childsIter1 = branchNode.children.entrySet().iterator();
                while (childsIter1.hasNext()) {
                    Map.Entry next = (Map.Entry) childsIter1.next();
                    path[patternIndex + 1] = (PatternNode) next.getValue();
                    matchNodes(path, segments, patternIndex + 1, fullMatches, ignorables, unmatches);
                }

                Iterator childsIter2 = branchNode.patternChildren.entrySet().iterator();
                while (childsIter2.hasNext()) {
                    Map.Entry next2 = (Map.Entry) childsIter2.next();
                    path[patternIndex + 1] = (PatternNode) next2.getValue();
                    matchNodes(path, segments, patternIndex + 1, fullMatches, ignorables, unmatches);
                }
            }

            return leaf;
        } else if (patternIndex < segments.length) {
            branchNode = path[patternIndex];
            final boolean leaf2 = branchNode.children.size() == 0 && branchNode.patternChildren.size() == 0;
            if (branchNode.branchIndex >= 0 && leaf2) {
                ignorables.add(branchNode);
            }
        } else if (patternIndex > segments.length) {
            // Past the end, every binding node is recorded, leaf or not, the whole subtree is
            // walked, and this level reports false.
            branchNode = path[patternIndex];
            if (branchNode.branchIndex >= 0) {
                unmatches.add(branchNode);
            }

            final Iterator childsIter2 = branchNode.children.entrySet().iterator();
            while (childsIter2.hasNext()) {
                Map.Entry nextChild = (Map.Entry) childsIter2.next();
                path[patternIndex + 1] = (PatternNode) nextChild.getValue();
                matchNodes(path, segments, patternIndex + 1, fullMatches, ignorables, unmatches);
            }

            final Iterator patternChildrenIter = branchNode.patternChildren.entrySet().iterator();
            while (patternChildrenIter.hasNext()) {
                final Map.Entry nextChild = (Map.Entry) patternChildrenIter.next();
                path[patternIndex + 1] = (PatternNode) nextChild.getValue();
                this.matchNodes(path, segments, patternIndex + 1, fullMatches, ignorables, unmatches);
            }

            return false;
        }

        // Tries the exact child, then the "*" child, then each pattern child whose pattern matches
        // the segment. Once matches is false, && skips the remaining recursive calls, so their
        // nodes are not recorded.
        PatternNode branchNode3 = path[patternIndex];

        PatternNode child = (PatternNode) branchNode3.children.get(segments[patternIndex]);
        if (child != null) {
            path[patternIndex + 1] = child;
            matches = matches && matchNodes(path, segments, patternIndex + 1, fullMatches, ignorables, unmatches);
        }

        final PatternNode wildcardChild = (PatternNode) branchNode3.children.get("*");
        if (wildcardChild != null) {
            path[patternIndex + 1] = wildcardChild;
            matches = matches && matchNodes(path, segments, patternIndex + 1, fullMatches, ignorables, unmatches);
        }

        for (final Iterator patternChildrenIter = branchNode3.patternChildren.entrySet().iterator();
                patternChildrenIter.hasNext(); ) {
            final Map.Entry nextChild = (Map.Entry) patternChildrenIter.next();
            final String wildcardPattern = (String) nextChild.getKey();
            final PatternNode patternChild = (PatternNode) nextChild.getValue();
            if (PathUtils.matchWildcards(wildcardPattern, segments[patternIndex]) != null) {
                path[patternIndex + 1] = patternChild;
                matches = matches && matchNodes(path, segments, patternIndex + 1, fullMatches, ignorables, unmatches);
            }
        }

        return matches;
    }
}
