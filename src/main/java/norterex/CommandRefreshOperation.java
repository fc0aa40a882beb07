/*
 * Runs a refresh command in the background, filing the changes it reports in a graph keyed by
 * repository root. It then hands that graph to a finisher and reports any failure message through
 * the output sink's session. Any leftover result is wrapped so that it runs on the UI thread.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommandRefreshOperation extends AbstractJob {
	final RefreshOptions operation;
	final Command command;
	final AbstractTreeOperation parent;

	CommandRefreshOperation(AbstractTreeOperation parent, RefreshOptions operation, Command command) {
		this.parent = parent;
		this.operation = operation;
		this.command = command;
	}

	@Override
	@Nullable
	protected Result execute(@NotNull ProgressDisplay context, @NotNull ProgressMonitor cancelToken) {
		OutputSink sink;
		// Without a sink for these options nothing runs, and there is no UI work.
		if ((sink = this.parent.owner.create(this.operation)) == null) {
			return null;
		} else {
			OperationFailedException failure = null;
			String message = null;
			Set paths = this.command.getCommandNames();
			Result result = null;
			CommentGraph graph = CommentGraph.create();

			// Adding each root first keeps it in the graph even if the command reports no change
			// for it.
			for (Path path : (Set<Path>) paths) {
				graph.addRoot(path);
			}

			JournalFinisher finisher = this.parent.createFinisher(paths, this.command);

			try {
				try {
					Object input = this.parent.prepareInput(this.command);
					result = this.command.execute(input, sink.getSink(), (entry, state, flag) -> {
						graph.add(entry.getRepository().getRoot(), new ChangeEvent(entry.getPath(), state, flag));
					}, context, cancelToken);
					context.setText(Messages.get("Refreshing"));
				} catch (OperationFailedException ex) {
					failure = ex;
					if (ex instanceof CancelledException) {
						LOG.info("Operation cancelled.");
						LOG.debug(ex.getMessage(), ex);
					} else {
						LOG.error(ex.getMessage(), ex);
					}

					if (ex instanceof CancelledException) {
						message = "Operation cancelled.";
					} else {
						message = ex.getMessage();
					}

					// After a failure, each root gets a full-refresh event at its ROOT path.
					for (Path path : (Set<Path>) paths) {
						graph.add(path, new ChangeEvent(RepoPath.ROOT, ChangeKind.FULL, true));
					}
				}
			} finally {
				context.setText(Messages.get("Refreshing"));

				try {
					// The finisher runs whether or not the command failed. Cancellation here
					// returns null, so the sink session is never opened.
					finisher.finish(graph, context, cancelToken);
				} catch (CancelledException ex) {
					LOG.info("Operation cancelled.");
					LOG.debug(ex.getMessage(), ex);
					return null;
				} catch (GitException ex) {
					LOG.error(ex.getMessage(), ex);
					message = "Refreshing failed";
				}

			}

			// Both message and failure stay null when every step succeeded.
			Result sessionResult = sink.openSession(message, failure);
			if (sessionResult != null) {
				result = Result.combine(result, sessionResult);
			}

			if (result == null) {
				return null;
			} else {
				Result finalResult = result;
				return (callback) -> {
					finalResult.runInEdt(callback);
				};
			}
		}
	}
}
