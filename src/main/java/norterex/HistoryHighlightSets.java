/*
 * Classifies commit ids for blame highlighting. Selected ids come from the link placements of the
 * given revisions. History ids come from the revisions that are reached in their closure but are
 * not in the set, using both their link placement and their own placement. Selected ids are then
 * removed from history, so each id falls into at most one group.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HistoryHighlightSets {
	private final Set selectedKeys;
	private final Set historyKeys;
	private final Set allKeys;

	public static HistoryHighlightSets of(@NotNull Set revisionSet) {
		Set selected = collectKeys(revisionSet);
		Set history = new HashSet();

		// collectClosure is called with true, and any revision that is already in the set is
		// skipped here.
		for(Object revObj : BlameLineVersion.collectClosure(revisionSet, true)) {
			BlameLineVersion rev = (BlameLineVersion)revObj;
			if(!revisionSet.contains(rev)) {
				addRevisionKey(rev, history);
				BlameFileVersion info = rev.getPlacement();
				if(info != null) {
					history.add(info.getCommitRef().getCommitId());
				}
			}
		}

		// An id that is both selected and in history counts only as selected.
		history.removeAll(selected);
		return new HistoryHighlightSets(revisionSet, selected, history);
	}

	private HistoryHighlightSets(@NotNull Set revisions, @NotNull Set selected, @NotNull Set history) {
		// This is an unmodifiable view of the caller's set, not a copy, so later changes to that
		// set show through getEntries.
		allKeys = Collections.unmodifiableSet(revisions);
		selectedKeys = selected;
		historyKeys = history;
	}

	public Set getEntries() {
		return allKeys;
	}

	@Nullable
	public HighlightState getState(@NotNull CommitId commitId) {
		// Selected is checked first. An id in neither set returns null.
		if(selectedKeys.contains(commitId)) {
			return HighlightState.selected;
		} else if(historyKeys.contains(commitId)) {
			return HighlightState.history;
		} else {
			return null;
		}
	}

	private static Set collectKeys(Set revisionSet) {
		HashSet keySet = new HashSet();

		for(Object revObj : revisionSet) {
			BlameLineVersion rev = (BlameLineVersion)revObj;
			addRevisionKey(rev, keySet);
		}

		return keySet;
	}

	private static void addRevisionKey(BlameLineVersion revision, Set keys) {
		BlameFileVersion link = revision.getLinkPlacement();
		if(link == null) {
			return;
		}

		keys.add(link.getCommitRef().getCommitId());
	}
}
