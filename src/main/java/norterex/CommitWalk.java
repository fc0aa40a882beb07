/*
 * Thin wrapper that forwards filter, start points, exclusions and sort order to one RevWalk and
 * draws commits from it; reset clears the walk's progress so it can be set up and run again.
 */
package norterex;

import java.util.Iterator;

import lombok.SneakyThrows;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;

public class CommitWalk implements Iterable {

    final RevWalk walk;

    public CommitWalk(RevWalk walk) {
        this.walk = walk;
    }

    @Override
    public Iterator iterator() {
        return walk.iterator();
    }

    public void setFilter(RevFilter filter) {
        walk.setRevFilter(filter);
    }

    @SneakyThrows
    public void markStart(RevCommit top) {
        walk.markStart(top);
    }

    @SneakyThrows
    public void markUninteresting(RevCommit top) {
        walk.markUninteresting(walk.parseCommit(top));
    }

    public void setSort(RevSort rev) {
        walk.sort(rev);
    }

    public void reset() {
        walk.reset();
    }

    public RevCommit next() {
        // RevWalk's iterator takes a commit from the walk as soon as it is created, so each call
        // consumes the walk's next commit, or returns null when none remain.
        Iterator iter = walk.iterator();
        if (iter.hasNext()) return (RevCommit) iter.next();
        else return null;
    }
}
