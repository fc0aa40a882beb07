/*
 * Acts both as the listener for a push and as the exception that reports the push failing. Each
 * stdout line is parsed into state, refspec and summary and sorted into updated refs, rejected
 * refs or plain messages, and most lines are also forwarded to a GitOutputHandler. The collections
 * are guarded by the instance lock, and the getters return copies. After the process ends,
 * checkExitCode decides whether the push failed, and getFullMessage adds a hint when a forced push
 * was rejected.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PushFailedException extends GitCommandException implements CommandListener, PushResultListener {

	private final GitOutputHandler output;
	private final Map updatedRefs= new HashMap();
	private final Set rejectedRefs= new HashSet();
	private final List messages= new ArrayList();
	private final boolean forced;
	private boolean sawRef;
	/**
	 * Set only when a line has the "!" state but its refspec has no source ref; refs rejected by
	 * name go to rejectedRefs instead.
	 */
	private boolean hasRejection;

	public PushFailedException(boolean forced, CommandListener listener, ProgressDisplay options) {
		super("Push failed.", "");
		this.output = new GitOutputHandler(listener, FetchCommand.createProgress(options));
		this.forced = forced;
	}

	@Override
	public void showExecutedCommand(@Nullable Path workDir, @NotNull List command) {
		this.output.showExecutedCommand(workDir, command);
	}

	@Override
	public void onWarning(@NotNull String warn) {
		this.output.onWarning(warn);
	}

	@Override
	public void onOutputLine(@NotNull String line) {
		// Only lines with the "=" state are kept back from the output handler.
		final boolean runListener= parseLine(line);
		if (runListener) {
			this.output.onOutputLine(line);
		}
	}

	@Override
	public void onError(@NotNull String line) {
		this.output.onError(line);
		// Only errors that the output handler reports as unhandled are kept as messages.
		if (!this.output.isErrorHandled(line)) {
			synchronized (this) {
				messages.add(line);
			}
		}
	}

	@Override
	public void onDone() {
		this.output.onDone();
	}

	@Override
	public synchronized Map getUpdatedRefs() {
		return new HashMap(this.updatedRefs);
	}

	@Override
	public synchronized Set getRejectedRefs() {
		return new HashSet(this.rejectedRefs);
	}

	@Override
	public synchronized List getMessages() {
		return new ArrayList(this.messages);
	}

	@Override
	public String getFullMessage() {
		StringBuilder Stringbuilder= new StringBuilder();
		final String outputText= getOutputText();
		if (outputText != null) {
			Stringbuilder.append(outputText);
		}
		// The hint is added only for a forced push in which at least one ref was rejected by name.
		if (forced && rejectedRefs.size() > 0) {
			Stringbuilder.append("\n\n");
			Stringbuilder.append("The push has been forced, but was still rejected. This usually means, "+
					"that the branch in the remote repository has changed since your last fetch "+
					"and pushing your commits would overwrite commits in the remote repository "+
					"which you have never seen. "+
					"If you actually want to overwrite these commits, pull them first, then force-push again.");
		}
		return Stringbuilder.toString().trim();
	}

	@Override
	public String getOutputText() {
		return output.getOutputText();
	}

	public PushFailedException checkExitCode(int exitCode) throws GitCommandException {
		if (exitCode != 0) {
			// Exit code 1 is accepted once at least one ref line was parsed, so those results are
			// reported through the ref sets. Any other non-zero code, or 1 with no ref line,
			// throws.
			if (exitCode != 1 || !sawRef) {
				throw new GitCommandException(output.exitMessage(exitCode), output.getOutputText());
			}
		}
		return this;
	}

	public synchronized boolean isRejected() {
		return hasRejection;
	}

	private boolean parseLine(@NotNull String Stringbuilder) {
		synchronized (this) {
			// Header lines that start with To or Done are forwarded without parsing.
			if (Stringbuilder.startsWith("To") || Stringbuilder.startsWith("Done")) {
				return true;
			}
			List tabSplit= StringHelpers.split(Stringbuilder, "\t", false);
			// A line must split on tabs into exactly three fields: state, refspec and summary. A
			// line with any other count is kept as a message.
			if (tabSplit.size() != 3) {
				this.messages.add(Stringbuilder);
				return true;
			}
			String state= (String) tabSplit.get(0);
			String refSpecStr= (String) tabSplit.get(1);
			FetchRefSpec refSpec;
			try {
				refSpec= FetchRefSpec.parse(refSpecStr);
			} catch (IllegalArgumentException e) {
				this.messages.add(Stringbuilder);
				return true;
			}
			// There is at least one ref in the output.
			this.sawRef= true;
			GitRevision ref= refSpec.getSourceRef();
			if (ref == null) {
				if (state.equals("!")) {
					this.hasRejection= true;
				}
				this.messages.add(Stringbuilder);
				return true;
			}
			// States " " and "+" map the source ref to the third field. "!" adds it to the
			// rejected set, "=" is dropped, and any other state becomes a message.
			if (state.equals(" ") || state.equals("+")) {
				String summary= (String) tabSplit.get(2);
				updatedRefs.put(ref, summary);
				return true;
			}
			if (state.equals("!")) {
				rejectedRefs.add(ref);
				return true;
			}
			if (state.equals("=")) {
				return false;
			}
			this.messages.add(Stringbuilder);
			return true;
		}
	}
}
