/*
 * Keeps the pending commit notes and a history of earlier notes, newest first, loading both from a
 * settings node at construction and writing each change back through PartWriter. The notes field
 * and the history list are guarded by this object's monitor, but the writes to settings happen
 * after the lock is released. Clearing the notes moves the old text into the history. There, blank
 * text is ignored and entries that match after trimming collapse into one entry at the front.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitNotesStore {
	private final SettingsNode settings;
	@Nullable
	private String commitNotes;
	private final List history;

	public CommitNotesStore(SettingsNode settings) {
		this.settings = settings;
		history = new ArrayList<>();
		// The keys are renamed before the reads below, so values stored under the
		// pending-commit-message keys are read under the commit-notes keys.
		settings.renameKey("pendingCommitMessage", "commitNotes");
		settings.renameKey("pendingCommitMessageHistory", "commitNotesHistory");
		commitNotes = settings.getString("commitNotes", null);
		PartWriter.read("commitNotesHistory", history, settings);
	}

	@Nullable
	public synchronized String getCommitNotes() {
		return commitNotes;
	}

	public void setCommitNotes(@Nullable String notes) {
		String triggerHistory;
		synchronized (this) {
			// clearing the notes moves the previous text into the history
			triggerHistory = notes == null ? commitNotes : null;
			commitNotes = notes;
		}

		addToHistory(triggerHistory);
		PartWriter.write("commitNotes", notes, settings);
	}

	@NotNull
	public List getHistory() {
		List result = Collections.unmodifiableList(history);
		if (result == null) {
			throwNullReturn(0);
		}
		return result;
	}

	public void clearHistory() {
		synchronized (this) {
			history.clear();
		}

		PartWriter.writeList("commitNotesHistory", history, settings);
	}

	public void addToHistory(@Nullable String note) {
		if (StringHelpers.isBlank(note)) {
			return;
		}
		note = TextUtils.normalize(note);
		synchronized (this) {
			// Trimming to the limit happens before duplicates are removed. With a limit of 3 and
			// history [a, b, c], adding b first drops c, then removes b, leaving [b, a].
			while (history.size() >= CommitMessages.maxHistoryCount) {
				history.remove(history.size() - 1);
			}
			removeMatchingEntries(note);
			history.add(0, note);
		}

		PartWriter.writeList("commitNotesHistory", history, settings);
	}

	public void removeFromHistory(@Nullable String note) {
		if (note == null) {
			return;
		}
		synchronized (this) {
			removeMatchingEntries(note);
		}

		PartWriter.writeList("commitNotesHistory", history, settings);
	}

	private void removeMatchingEntries(@Nullable String note) {
		if (note == null) {
			return;
		}
		note = note.trim();
		Iterator snapshotIterator = history.iterator();
		while (snapshotIterator.hasNext()) {
			String entry = (String)snapshotIterator.next();
			if (entry.trim().equals(note)) {
				snapshotIterator.remove();
			}
		}
	}

	private static void throwNullReturn(int i) {
		String s = String.format("@NotNull method must not return null");
		throw new IllegalStateException(s);
	}
}
