/*
 * Handles svn:mergeinfo directory property changes by working out which Git commits the recorded
 * merge ranges cover, then adding them to the inherited pendingChanges. findMergedCommits maps
 * each merged branch path to its ref and revision index, and takes the commit of the branch's
 * newest range as that branch's tip. It keeps only tips whose history since their merge base with
 * the current commit is explained by the listed ranges or changes no content. It then discards
 * tips that share ancestry with another kept tip. All walks share one RevWalk over the store's
 * repository, which is disposed on exit.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNMergeRange;
import org.tmatesoft.svn.core.SVNMergeRangeList;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.internal.util.SVNMergeInfoUtil;

/**
 * Revision editor that collects the commits recorded as merged in the
 * svn:mergeinfo property of a directory.
 */
public class MergeInfoFilter extends AbstractRevisionEditor {

    /**
     * Leading part of the repository path, stripped from mergeinfo branch paths; when it is empty,
     * paths are used as they are.
     */
    private final String pathPrefix;

    public MergeInfoFilter(ChangeVisitor changeVisitor, GitSvnRepository store, SvnRemote svnRemote, String pathPrefix) {
        super(changeVisitor, store, svnRemote);

        this.pathPrefix = pathPrefix;
    }

    @Override
    public void changeDirProperty(@NotNull String name, SVNPropertyValue value) {
        if (name == null) {
            reportNull(0);
        }

        // Everything is ignored when merge info is turned off for the repository, and so are other
        // properties, non-string values and null values.
        if (!repository.isMergeInfoEnabled()) {
            return;
        }

        if (value == null || !value.isString() || !"svn:mergeinfo".equals(name)) {
            return;
        }

        List mergedCommits = findMergedCommits(value.getString());

        for (Iterator it = mergedCommits.iterator(); it.hasNext(); ) {
            RevCommit revCommit = (RevCommit) it.next();
            pendingChanges.add(GitObjectId.fromObjectId(revCommit.toObjectId()));
        }
    }


    @SneakyThrows
    private List findMergedCommits(String mergeInfoList) {
        Map pathToRange;
        try {
            // Parses the property text into a map from branch path to its SVNMergeRangeList;
            // malformed text yields no merged commits rather than an error.
            pathToRange = SVNMergeInfoUtil.parseMergeInfo(new StringBuffer(mergeInfoList), null);
        } catch (SVNException e) {
            return Collections.emptyList();
        }

        List mergeInfoCommits = new ArrayList();
        GitObjectId currentRevision = currentRevision();
        // Without a current revision there is no commit to compare histories against.
        if (currentRevision == null) {
            return new ArrayList();
        }

        RevWalk revWalk = new RevWalk(store.getRepository());
        try {
            CommitWalk commitWalk = new CommitWalk(revWalk);
            RevCommit currentCommit = revWalk.lookupCommit(currentRevision.getObjectId());
            // Both maps are keyed by a branch's tip commit and hold parallel lists: startIndex
            // holds the commit found by findLast for each range, and endIndex the one found by
            // findFirst.
            Map startIndex = new HashMap();
            Map endIndex = new HashMap();
            int pathIndex = 1;
            for (Iterator it = pathToRange.entrySet().iterator(); it.hasNext() && pathIndex != 0; ) {
                Map.Entry entry = (Map.Entry) it.next();
                String branchPath = (String) entry.getKey();
                SVNMergeRangeList mergeRangeList = (SVNMergeRangeList) entry.getValue();
                List branchStart = new ArrayList();
                List branchEnd = new ArrayList();
                if (pathPrefix.length() > 0) {
                    // For example, with pathPrefix "repo" the path "/repo/branches/x" becomes
                    // "/branches/x"; branches outside the prefix are skipped.
                    if (branchPath.startsWith("/" + pathPrefix)) {
                        branchPath = branchPath.substring(pathPrefix.length() + 1);
                    } else {
                        continue;
                    }
                }
                // The branch is resolved to a known remote location by appending its path to the
                // root URL; branches with no location are skipped.
                LocationEntry locationEntry = store.findRemoteLocation(RepositoryUrl.fromString(context.getConfig().getRootUrl().toString() + branchPath), context.getConfig());
                if (locationEntry == null) {
                    continue;
                }
                RevisionIndex svnRevisionIndex = context.openEntry(locationEntry.getRef());


                long maxRevision = -1L;
                GitObjectId latestStart = null;
                for (SVNMergeRange range : mergeRangeList.getRanges()) {
                    if (pathIndex == 0) {
                        break;
                    }
                    long svnEnd = range.getEndRevision();
                    // A merge range's start revision is exclusive, so the range 10-15 covers
                    // revisions 11 to 15 and svnStart is 11.
                    long svnStart = range.getStartRevision() + 1;
                    GitObjectId svnBranchStart = svnRevisionIndex.findFirst(svnEnd, svnStart);
                    GitObjectId svnBranchEnd = svnRevisionIndex.findLast(svnStart, svnEnd);
                    // Ranges with no Git commit for either end are left out of both lists.
                    if (svnBranchStart == null || svnBranchEnd == null) {
                        continue;
                    }
                    branchStart.add(svnBranchEnd);
                    branchEnd.add(svnBranchStart);

                    // The range with the highest end revision supplies the branch's tip; for
                    // ranges 5-9 and 10-15, the tip is the commit found for range 10-15.
                    if (maxRevision < svnEnd) {
                        maxRevision = svnEnd;
                        latestStart = svnBranchEnd;
                    }
                }
                if (maxRevision != -1L) {
                    RevCommit ranEnd;
                    ranEnd = revWalk.lookupCommit(latestStart.getObjectId());
                    startIndex.put(GitObjectId.fromObjectId(ranEnd), branchStart);
                    endIndex.put(GitObjectId.fromObjectId(ranEnd), branchEnd);
                    mergeInfoCommits.add(ranEnd);
                }
            }


            List commonAncestors = new ArrayList();
            commonAncestors.addAll(mergeInfoCommits);
            List ranges = new ArrayList();
            Set mergeBase = new HashSet();

            // Each round walks topologically from the remaining tips, excluding history reachable
            // from the current commit, and stops when that walk is empty. If the first commit
            // returned is one of the tips, it is added to mergeBase, and the next round keeps only
            // the tips listed before it.
            do {
                commitWalk.reset();
                commitWalk.setFilter(RevFilter.ALL);
                commitWalk.setSort(RevSort.TOPO);
                commitWalk.markUninteresting(currentCommit);
                for (Iterator iterator2 = commonAncestors.iterator(); iterator2.hasNext(); ) {
                    RevCommit aHistory = (RevCommit) iterator2.next();
                    commitWalk.markStart(aHistory);
                }
                RevCommit nextCommit = commitWalk.next();
                if (nextCommit == null) {
                    break;
                }
                ranges.clear();
                for (Iterator iterator2 = commonAncestors.iterator(); iterator2.hasNext(); ) {
                    RevCommit startRange = (RevCommit) iterator2.next();
                    if (nextCommit.equals(startRange)) {
                        mergeBase.add(nextCommit);
                        break;
                    }
                    ranges.add(startRange);
                }
                commonAncestors = ranges;
                ranges = new ArrayList();
            } while (commonAncestors.size() > 0);
            List startCommits = new ArrayList();
            commitLoop:
            for (Iterator it = mergeInfoCommits.iterator(); it.hasNext(); ) {
                RevCommit commit = (RevCommit) it.next();
                if (!mergeBase.contains(commit)) {
                    continue commitLoop;
                }
                commitWalk.reset();
                commitWalk.markStart(commit);
                commitWalk.markStart(currentCommit);
                // With the MERGE_BASE filter, next() returns a common ancestor of the tip and the
                // current commit; tips with none are skipped.
                commitWalk.setFilter(RevFilter.MERGE_BASE);
                RevCommit base = commitWalk.next();
                if (base == null) {
                    continue;
                }
                revWalk.reset();
                revWalk.setRevFilter(RevFilter.ALL);
                revWalk.markStart(commit);
                revWalk.markUninteresting(revWalk.parseCommit(base));
                Set newCommits = new HashSet();
                // newCommits starts as every commit reachable from the tip but not from the merge
                // base.
                for (Iterator commitIter = revWalk.iterator(); commitIter.hasNext(); ) {
                    RevCommit revCommit = (RevCommit) commitIter.next();
                    newCommits.add(GitObjectId.fromObjectId(revCommit));
                }
                GitObjectId objectId = GitObjectId.fromObjectId(commit);
                // For each recorded range, the commits reachable from its startIndex commit but
                // not from its endIndex commit, plus the endIndex commit itself, count as merged
                // and are removed.
                for (int rangeIx = 0; rangeIx < ((List) endIndex.get(objectId)).size(); rangeIx++) {
                    GitObjectId commitRangeStart = (GitObjectId) ((List) startIndex.get(objectId)).get(rangeIx);
                    GitObjectId commitRangeEnd = (GitObjectId) ((List) endIndex.get(objectId)).get(rangeIx);
                    revWalk.reset();
                    revWalk.markStart(revWalk.lookupCommit(commitRangeStart.getObjectId()));
                    revWalk.markUninteresting(revWalk.parseCommit(commitRangeEnd.getObjectId()));
                    for (Iterator commitIter = revWalk.iterator(); commitIter.hasNext(); ) {
                        RevCommit revCommit = (RevCommit) commitIter.next();
                        newCommits.remove(GitObjectId.fromObjectId(revCommit));
                    }
                    newCommits.remove(commitRangeEnd);
                }
                boolean hole = false;
                Iterator newIter = newCommits.iterator();
                while (newIter.hasNext()) {
                    GitObjectId objectId2 = (GitObjectId) newIter.next();
                    RevCommit newCommit = store.getCommit(objectId2);
                    // An unknown commit, a root commit or an unknown parent means the history
                    // cannot be checked, so the tip is rejected.
                    if (newCommit == null || newCommit.getParents().length == 0) {
                        hole = true;
                        break;
                    }
                    // Merge commits, and commits whose tree equals their first parent's tree,
                    // change no content on their own and need no range.
                    if (newCommit.getParents().length >= 2) {
                        newIter.remove();
                        continue;
                    }
                    RevCommit parentCommit = store.getCommit(GitObjectId.fromObjectId(newCommit.getParents()[0]));
                    if (parentCommit == null) {
                        hole = true;
                        break;
                    }
                    if (parentCommit.getTree().equals(newCommit.getTree())) {
                        newIter.remove();
                    }
                }
                // For example, a single leftover one-parent commit that changes the tree is enough
                // to reject the tip.
                if (hole || newCommits.size() > 0) continue commitLoop;
                startCommits.add(commit);
            }
            commonAncestors = startCommits;
            startCommits = new ArrayList();
            // Drops every accepted tip whose merge base with another accepted tip is one of the
            // two. An ancestor and its descendant are therefore both dropped, while unrelated tips
            // are kept.
            for (Iterator it = commonAncestors.iterator(); it.hasNext(); ) {
                RevCommit startCommit = (RevCommit) it.next();
                boolean branchContainment = false;
                Iterator it2 = commonAncestors.iterator();
                while (it2.hasNext()) {
                    RevCommit startCommit2 = (RevCommit) it2.next();
                    if (startCommit.equals(startCommit2)) {
                        continue;
                    }
                    revWalk.reset();
                    revWalk.markStart(startCommit);
                    revWalk.markStart(startCommit2);
                    revWalk.setRevFilter(RevFilter.MERGE_BASE);
                    Iterator branchPointIter = revWalk.iterator();
                    while (branchPointIter.hasNext()) {
                        RevCommit branchPoint = (RevCommit) branchPointIter.next();
                        if (startCommit.toObjectId().equals(branchPoint) ||
                                startCommit2.toObjectId().equals(branchPoint)) {
                            branchContainment = true;
                            break;
                        }
                        // Marking each merge base uninteresting lets the walk go on to any further
                        // merge bases of the pair.
                        revWalk.markUninteresting(revWalk.parseCommit(branchPoint));
                    }
                }
                if (branchContainment) {
                    continue;
                }
                startCommits.add(startCommit);
            }
            return startCommits;
        } finally {
            revWalk.dispose();
        }
    }

    @SuppressWarnings("ALL")
    private static void reportNull(int i) {
        String message = "Argument %s for @NotNull parameter must not be null";
        throw new IllegalArgumentException(String.format(message, "0"));
    }

}
