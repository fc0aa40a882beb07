/*
 * Collects the distinct statuses seen for a group of entries in four hash sets, ignoring null
 * additions, and answers membership queries against sets the caller passes in. Nothing removes
 * entries, so the sets only grow.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class StatusSet {
	
	private final Set indexChanges = new HashSet();
	private final Set worktreeChanges = new HashSet();
	private final Set otherChanges = new HashSet();
	private final Set fileStatuses = new HashSet();
	
	/**
	 * Lists index and worktree changes only; the other and file status sets are left out, and
	 * element order follows HashSet iteration.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		
		sb.append("index(");
		appendAll(indexChanges, sb);
		sb.append("), wt(");
		appendAll(worktreeChanges, sb);
		sb.append(")");
		
		return sb.toString();
	}
	
	public void addIndexChange(@Nullable IndexStatus status) {
		if (status == null) {
			return;
		}
		this.indexChanges.add(status);
	}
	
	public void addWorktreeChange(@Nullable IndexStatusType status) {
		if (status == null) {
			return;
		}
		this.worktreeChanges.add(status);
	}
	
	public void addOtherChange(@Nullable WorkingTreeStatusType status) {
		if (status == null) {
			return;
		}
		this.otherChanges.add(status);
	}
	
	public void add(@Nullable FileStatus status) {
		if (status == null) {
			return;
		}
		this.fileStatuses.add(status);
	}
	
	/**
	 * True if file statuses were recorded and each of them is one of the given ones.
	 */
	public boolean matches(Set statuses) {
		return !this.fileStatuses.isEmpty() && statuses.containsAll(this.fileStatuses);
	}
	
	/**
	 * True as soon as one given status was recorded as an index change; an empty argument gives
	 * false.
	 */
	public boolean containsAnyIndexChange(Set statuses) {
		for (Iterator it = statuses.iterator(); it.hasNext();) {
			Object status = it.next();
			if (this.indexChanges.contains(status)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean containsAnyWorktreeChange(Set statuses) {
		for (Iterator it = statuses.iterator(); it.hasNext();) {
			Object status = it.next();
			if (this.worktreeChanges.contains(status)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True only when every given status was recorded as a worktree change; an empty argument gives
	 * true.
	 */
	public boolean containsAllWorktreeChanges(Set statuses) {
		for (Iterator it = statuses.iterator(); it.hasNext();) {
			Object status = it.next();
			if (!this.worktreeChanges.contains(status)) {
				return false;
			}
		}
		return true;
	}
	
	public boolean containsAnyOtherChange(Set statuses) {
		for (Iterator it = statuses.iterator(); it.hasNext();) {
			Object status = it.next();
			if (this.otherChanges.contains(status)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Separates elements with ", " and writes nothing for an empty set, e.g. two elements give "a,
	 * b".
	 */
	private void appendAll(Set statuses, StringBuilder builder) {
		boolean needsSep = false;
		for (Iterator it = statuses.iterator(); it.hasNext();) {
			Object status = it.next();
			if (needsSep) {
				builder.append(", ");
			}
			builder.append(status);
			needsSep = true;
		}
	}
	
}
