/*
 * Two-level store that maps a commit id to repository paths and each path to a list. getList with
 * create set fills both levels on demand, while reads return empty results for missing keys
 * instead of creating them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Structure for storing lists
 */
class KeyedListMap {

	/**
	 * Holds CommitId to HashMap, and that inner map holds RepoPath to ArrayList; entries appear
	 * only through getList or getMap with create true.
	 */
	private final Map entries;

	KeyedListMap() {
		this.entries = new HashMap();
	}

	protected Set keys() {
		return Collections.unmodifiableSet(entries.keySet());
	}

	protected Set keysFor(CommitId revision) {
		Map pathMap = getMap(revision, false);
		if (pathMap == null) {
			return Collections.emptySet();
		} else {
			// Returns the inner map's own key set, not a copy.
			return pathMap.keySet();
		}
	}

	@NotNull
	protected List listFor(CommitId revision, RepoPath key) {
		List entries = getList(revision, key, false);
		if (entries == null) {
			return Collections.emptyList();
		} else {
			// The copy keeps callers from changing the stored list.
			return new ArrayList(entries);
		}
	}

	@Nullable
	private Map getMap(CommitId revision, boolean create) {
		// Example: on an empty store, getList(c, p, true) creates c → {p → []} and returns that
		// list, and a later getList(c, q, false) returns null.
		Map pathMap = (Map)entries.get(revision);
		if (pathMap == null) {
			if (!create) {
				return null;
			}

			pathMap = new HashMap();
			entries.put(revision, pathMap);
		}

		return pathMap;
	}

	@Nullable
	final List getList(CommitId priorId, RepoPath path, boolean create) {
		Map pathMap = getMap(priorId, create);
		if (pathMap == null) {
			// getMap with create true never returns null, so this path is valid only for lookups
			// without create.
			Assertions.check(!create);
			return null;
		}

		List commentList = (List)pathMap.get(path);
		if (commentList == null) {
			if (!create) {
				return null;
			}

			commentList = new ArrayList();
			pathMap.put(path, commentList);
		}

		return commentList;
	}
}
