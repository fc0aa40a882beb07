/*
 * Collects the output lines of one command for the Output view and shows them as a header entry
 * with line entries below it. addLine trims the retained list to the configured maximum and tracks
 * error lines and the keys found by the task's OutputMatcher. synchronize later copies that list
 * into child entries under a SyncLock. getBoolean marks the command complete and schedules a
 * refresh on the event thread, after which an owning OutputCleaner re-evaluates its clean action.
 * Mutable state is guarded by the block's own monitor.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class OutputBlock extends OutputEntry {
    private static final IntProperty maxDisplayedLinesProperty = new @QPropDescI(key = "output.view.maxDisplayedLines", def = 100, min = 1, needsRestart = false, desc = "The number of lines per command which should be displayed in the Output view.") OutputMaxLinesProperty();
    private static final EventHandler runningIcon;
    private static final EventHandler pendingIcon;
    private static final EventHandler finishedIcon;
    private final LinkedList lines;
    private final int maxLines;
    private final int maxBlockSize;
    private final OutputTask task;
    private final SyncLock lock;
    private final LastChangedProvider formatter;
    private final OutputMatcher matcher;
    private final Set commandKeys;
    /**
     * Index in lines where synchronize puts the ellipsis entry, or -1 when the latest addLine
     * dropped nothing.
     */
    private int ellipsisIndex;
    private boolean complete;
    private String message;
    private boolean failed;
    private boolean hasErrorLine;
    private boolean matcherMissing;
    private boolean resolved;
    /**
     * Completion time in milliseconds, set by getBoolean. It stays 0 while the command runs, which
     * getIcon, render and OutputCleaner all test.
     */
    private long startTime;
    private String cancelKey;

    public OutputBlock(OutputTask task, SyncLock lock, LastChangedProvider formatter) {
        this.lines = new LinkedList();
        this.commandKeys = new HashSet();
        this.task = task;
        this.matcher = task.getMatcher();
        this.lock = lock;
        this.formatter = formatter;
        // Both limits are read once per block, so a changed setting affects only blocks created
        // later.
        this.maxLines = maxDisplayedLinesProperty.getValue();
        this.maxBlockSize = OutputBuffer.MAX_CACHED_LINES_PROP.getValue();
    }

    @Override
    public synchronized EventHandler getIcon() {
        // A running block shows the waiting icon even after errors. Once complete, a failure or
        // any error line gives the error icon, and otherwise it shows the finished icon.
        if (this.startTime == 0L) {
            return ImageDrawable.of(Icons.waiting());
        } else if (this.failed) {
            return pendingIcon;
        } else {
            return this.hasErrorLine ? pendingIcon : finishedIcon;
        }
    }

    @Override
    public void render(@NotNull Renderer painter) {
        if (this.startTime > 0L) {
            painter.write("[" + this.formatter.getFormatter().format(new Date(this.startTime)) + "] ", ThemeColors.info);
        }

        painter.write(this.task.getName());
        if (this.message != null) {
            painter.write(": ");
            painter.write(this.message);
        }

        // The link key is built from this block's identity, so a click can be matched back through
        // getCancelKey. It is set only during render and is not cleared on completion.
        if (!this.complete && this.task instanceof CancellableCommand) {
            this.cancelKey = "cancel" + FileNameStrings.identify(this);
            painter.write(" - ");
            painter.writeLink("Cancel", this.cancelKey);
        }

    }

    public synchronized boolean create() {
        return this.hasErrorLine;
    }

    public synchronized boolean isMatcherMissing() {
        return this.matcherMissing;
    }

    public synchronized boolean isResolved() {
        return this.resolved;
    }

    public synchronized boolean isFailed() {
        return this.failed;
    }

    @Nullable
    public synchronized String getCancelKey() {
        return this.cancelKey;
    }

    public synchronized Set clear() {
        return new HashSet(this.commandKeys);
    }

    /**
     * Forces the error state: getIcon then shows the error icon, and later non-command lines go to
     * the matcher.
     */
    public synchronized void keys() {
        this.hasErrorLine = true;
    }

    public synchronized void addLine(@NotNull OutputLine line) {
        // Trimming runs first so that command lines are retained for display even though they skip
        // the error checks below.
        this.trimLines(line);
        if (line.isCommand()) {
            return;
        }

        // Once set, hasErrorLine stays true, so every non-command line after the first error is
        // matched as well.
        this.hasErrorLine |= line.isError();
        if (!this.hasErrorLine) {
            return;
        }

        if (this.matcher == null) {
            this.matcherMissing = true;
            return;
        }

        ControlPair match = this.matcher.match(line.getText());
        if (match == null) {
            this.matcherMissing = true;
            return;
        }

        // Each match ORs its Boolean into resolved and stores prefix plus "." plus the first
        // value, e.g. "git" and "auth" give "git.auth"; the set drops duplicates.
        this.resolved |= (Boolean)match.second;
        this.commandKeys.add(this.matcher.getPrefix() + "." + (String)match.first);
    }

    public synchronized void setFilter(String message) {
        this.message = sanitize(message);
    }

    public synchronized long getStartTime() {
        return this.startTime;
    }

    public synchronized void synchronize(SyncLock lock) {
        lock.acquire();

        try {
            int i = 0;
            Iterator iterator = this.lines.iterator();

            // Reuse existing line entries and keep a single ellipsis entry where lines were dropped.
            while(iterator.hasNext()) {
                OutputLine line = (OutputLine)iterator.next();
                if (i < this.size() && this.get(i) instanceof OutputEllipsisEntry) {
                    this.remove(i);
                }

                // Example: with lines [cmd, b, c] and ellipsisIndex 1, the children become cmd,
                // "...", b, c, and the ellipsis consumes no line.
                if (i == this.ellipsisIndex) {
                    this.insert(i, new OutputEllipsisEntry());
                    ++i;
                }

                // Existing entries are updated in place and only missing positions are appended,
                // so unchanged rows are not recreated.
                if (i < this.size()) {
                    ((OutputLineEntry)this.get(i)).addLine(line);
                    ++i;
                } else {
                    this.add(new OutputLineEntry(line));
                    ++i;
                }
            }
        } finally {
            lock.release();
        }

    }

    public void getBoolean(@Nullable String message, boolean failed) {
        synchronized(this) {
            // Completion is allowed once only; a second call fails this check because startTime is
            // already set.
            Assertions.check(this.startTime == 0L);
            if (message != null) {
                this.message = sanitize(message);
            }

            // failed is ORed, so a failed block stays failed, and a null message keeps the one set
            // by setFilter.
            this.failed |= failed;
            this.startTime = System.currentTimeMillis();
            this.complete = true;
        }

        // The refresh is scheduled after leaving the monitor and runs with the block's SyncLock.
        ResourceManager.runAsync(() -> {
            this.refreshView();
        }, this.lock);
    }

    /**
     * Only valid when the task is a CancellableCommand, which is also when render sets a cancel
     * key; any other task throws ClassCastException here.
     */
    public void cancel() {
        ((CancellableCommand)this.task).cancel();
    }

    private void trimLines(OutputLine line) {
        this.lines.add(line);
        this.ellipsisIndex = -1;

        // Drop the oldest lines beyond the limit, keeping a leading command line and error lines while the block is small enough.
        while(this.lines.size() > this.maxLines) {
            // Example with maxLines 3: [cmd, a, b] plus c makes four lines. The first is a command
            // and the second is not, so a at index 1 is dropped and the ellipsis follows the
            // command, leaving [cmd, b, c].
            if (!((OutputLine)this.lines.get(0)).isCommand()) {
                this.ellipsisIndex = 0;
            } else if (((OutputLine)this.lines.get(1)).isCommand()) {
                this.ellipsisIndex = 0;
            } else {
                this.ellipsisIndex = 1;
            }

            // An error line at the drop point is kept while the list is below maxBlockSize, which
            // ends the loop with more than maxLines lines.
            if (((OutputLine)this.lines.get(this.ellipsisIndex)).isError() && this.lines.size() < this.maxBlockSize) {
                break;
            }

            this.lines.remove(this.ellipsisIndex);
        }

    }

    private void refreshView() {
        ResourceManager.assertEventThread();
        this.refresh();
        VisitTarget owner = this.getOwner();
        if (owner instanceof OutputCleaner) {
            ((OutputCleaner)owner).scheduleCleanup();
        }

    }

    @Nullable
    private static String sanitize(@Nullable String message) {
        if (message == null) {
            return null;
        } else {
            // Replacing each \n with a space keeps the message on the header's single line, e.g.
            // "a\nb" becomes "a b".
            message = StringHelpers.normalizeNewlines(message);
            return message.replace('\n', ' ');
        }
    }

    static {
        runningIcon = ImageDrawable.of(IconNames.spinner());
        pendingIcon = ImageDrawable.of(IconNames.error());
        finishedIcon = ImageDrawable.of(IconNames.finished());
    }
}
