/*
 * Runs three history queries through the repository session. logRange parses log output for a
 * revision range. fileLog and fileLogWithProgress walk one file's history with FileLogWalker, hand
 * each entry to the handler, and return a continue flag to the walker.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.common.io.PathUtils;

/**
 * Runs log queries and turns each record into a HgChangeset.
 */
public class LogCommand extends BaseGitCommand {

	public LogCommand(@NotNull LocalHgRepository context) {
		super(context);
	}

	public void logRange(int from, int to, LogCommandEntryHandler logEntryHandler, ProgressDisplay cacheOptions, ProgressMonitor progressMonitor) {
		// A negative end is clamped to 0, so from 5 and to -1 query the range 5:0.
		if (to < 0) {
			to = 0;
		}

		final HgCommand command = new HgCommand("log", getContext().getSession());

		command.addArgument("--debug");

		command.addFlag("--style", PathUtils.toPathString(LogEntry.getStylePath()));

		command.addFlag("--rev", from + ":" + to);

		// Clearing defaults.log keeps user-configured log defaults from adding options to this
		// command.
		command.addFlag("--config", "defaults.log=");

		command.execute(line -> {
			// The style separates the fields with NUL bytes.
			line.setSeparator('\0');

			boolean cancelled = false;

			// Output is parsed only when it starts with this marker, and after it each record
			// begins with 'commit'.
			if (line.tryExpect("[)]bYQHP.&?C.G-J7NCE", true)) {
				while (line.tryExpect("commit", true)) {
					final LogEntry entry = LogEntry.parse(line);

					final List /*<ParentRef>*/ parents = new ArrayList();

					final CommitId parent1 = entry.getParentId();
					final CommitId parent2 = entry.getParentRef();

					// A first parent is paired with getParentIndex and a second with
					// getChangeCount. A null id means that parent is absent, so a changeset can
					// have zero, one or two parents.
					if (parent1 != null) {
						parents.add(new ParentRef(parent1, entry.getParentIndex()));
					}

					if (parent2 != null) {
						parents.add(new ParentRef(parent2, entry.getChangeCount()));
					}

					// remaining entries are still consumed after the handler stops
					if (!cancelled) {
						// Once the handler returns false, cancelled stays true and no later
						// changeset reaches it.
						cancelled = !logEntryHandler.handleLogEntry(new HgChangeset(RepoPath.ROOT, parents, null, entry, null));
					}
				}
			}
		});
	}

	public void fileLog(@NotNull RepoPath path, @Nullable CommitId revision, @NotNull LogCommandEntryHandler eh, ProgressDisplay commitOptions, ProgressMonitor progressMonitor) throws OperationFailedException {
		if (revision == null) {
			revision = getContext().requireHead();
		}

		final FileLog fileLog = FileLogQuery.create(getContext().getSession(), revision, path);
		// The walk runs only when the file is found at the revision; otherwise this fails before
		// any entry is handled.
		if (fileLog != FileLog.FOUND) {
			throw new OperationFailedException("File " + path + " not found in repository.");
		}

		FileLogWalker.walk(getContext().getSession(), path, revision, (entry, fileName) -> {
			// A cancelled monitor returns false without calling the handler, and a null monitor
			// never cancels.
			if (progressMonitor != null && progressMonitor.isCancelled()) {
				return false;
			}
			return eh.handleLogEntry(entry);
		});
	}

	/**
	 * Unlike fileLog, this skips the existence check and shows each revision number through
	 * commitOptions. It ignores the handler's return value and continues only while the monitor is
	 * not cancelled.
	 */
	public void fileLogWithProgress(@NotNull RepoPath path, @Nullable CommitId revision, @NotNull LogCommandEntryHandler eh, ProgressDisplay commitOptions, ProgressMonitor progressMonitor) throws OperationFailedException {
		if (revision == null) {
			revision = getContext().requireHead();
		}

		FileLogWalker.walk(getContext().getSession(), path, revision, (entry, fileName) -> {
			commitOptions.setText("Processing revision " + entry.getNumber() + "...");
			eh.handleLogEntry(entry);

			return !progressMonitor.isCancelled();
		});
	}

}
