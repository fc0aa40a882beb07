/*
 * Decides, for one selected commit and a current commit, which commit an edit or message operation
 * should target, or why it is disabled. Both methods apply the same guards in order: current must
 * exist, exactly one item must be selected and map to a commit, and that commit must be editable
 * and still listed by the source. checkEditTarget then scans the list for the nearest editable
 * commits on either side of current, while checkMessageTarget compares normalized messages.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditSelectionHelper {

    @NotNull
    public static TargetSet checkEditTarget(@NotNull List selectedCommits, @Nullable Object current, EditableCommitSource source) {
        if (current == null) {
            return new TargetSet(null, null, null);
        }
        if (selectedCommits.size() != 1) {
            // Not exactly one commit selected
            return new TargetSet(null, null, null);
        }
        Object selectedCommit = source.toCommit(selectedCommits.get(0));
        if (selectedCommit == null) {
            // No selected commit/change
            return new TargetSet(null, null, null);
        }
        if (!source.isEditable(selectedCommit)) {
            // The selected commit cannot be edited
            return new TargetSet(null, null, source.getDisabledReason(selectedCommit));
        }
        List commits = source.getCommits();
        if (!commits.contains(selectedCommit)) {
            // The displayed commits seem to be outdated
            return new TargetSet(null, null, "Displayed commits seem to be outdated.");
        }
        Object nextOrCurrentCommit = null;
        Object nextOrCurrentCommitOuched = null;
        Object lastEditableCommit = null;
        int pos = 0;
        // Walks from the start up to current. Afterwards nextOrCurrentCommitOuched is the element
        // just before current, or the last element if current is absent. lastEditableCommit is the
        // last editable element before current, and pos indexes current or equals the size.
        for (; pos < commits.size(); pos++) {
            Object commit = commits.get(pos);
            if (commit == current) {
                nextOrCurrentCommit = commit;
                break;
            }
            nextOrCurrentCommitOuched = commit;
            nextOrCurrentCommit = null;
            if (source.isEditable(commit)) {
                lastEditableCommit = commit;
            }
        }
        Object previousEditableCommit = null;
        // Resumes at current itself, so previousEditableCommit is the first editable commit at or
        // after current, counting current.
        for (; pos < commits.size(); pos++) {
            Object commit = commits.get(pos);
            if (source.isEditable(commit)) {
                previousEditableCommit = commit;
                break;
            }
        }
        if (lastEditableCommit == null && previousEditableCommit == null) {
            // No editable commit around the current one
            return new TargetSet(null, null, null);
        }
        // If the selected commit is one of the two nearest editable commits, no target is
        // produced.
        if (lastEditableCommit == selectedCommit || previousEditableCommit == selectedCommit) {
            return new TargetSet(null, null, null);
        }
        // Example: for commits [A, B=current, C, D] with A, C and D editable and D selected, the
        // scan gives last=A, ouched=A and previous=C, so this branch targets A. When current is
        // first, last and ouched are both null and match too.
        if (lastEditableCommit == nextOrCurrentCommitOuched || previousEditableCommit == nextOrCurrentCommit) {
            // The nearest editable commit is adjacent to the current one
            if (lastEditableCommit != null) {
                String reason2 = source.getDisabledReason(lastEditableCommit);
                if (reason2 != null) {
                    return new TargetSet(null, null, reason2);
                }
                return new TargetSet(lastEditableCommit, false, null);
            }
            // The earlier check that both are null guarantees previousEditableCommit is set
            // whenever lastEditableCommit is null.
            Assertions.notNull(previousEditableCommit);
            String reason2 = source.getDisabledReason(previousEditableCommit);
            if (reason2 != null) {
                return new TargetSet(null, null, reason2);
            }
            return new TargetSet(previousEditableCommit, true, null);
        }
        // Reports the disabled reason of the commit directly before current, or of the last
        // element if current is absent, and asserts that this reason is non-null.
        return new TargetSet(null, null, (String) Assertions.notNull((Object) source.getDisabledReason(nextOrCurrentCommitOuched)));
    }

    public static CachedEditState checkMessageTarget(
        @NotNull List selectedCommits,
        @Nullable Object current,
        EditableCommitSource source
    ) {
        if (current == null) {
            return new CachedEditState(null, null);
        }
        if (selectedCommits.size() != 1) {
            // Not exactly one commit selected
            return new CachedEditState(null, null);
        }
        Object selectedCommit = source.toCommit(selectedCommits.get(0));
        if (selectedCommit == null) {
            // No selected commit/change
            return new CachedEditState(null, null);
        }
        if (!source.isEditable(selectedCommit)) {
            // The selected commit cannot be edited
            return new CachedEditState(null, source.getDisabledReason(selectedCommit));
        }
        if (!source.getCommits().contains(selectedCommit)) {
            // The displayed commits seem to be outdated
            return new CachedEditState(null, "Displayed commits seem to be outdated.");
        }
        // Selecting current itself yields no target and no reason.
        if (selectedCommit == current) {
            return new CachedEditState(null, null);
        }
        // current has to pass the source's disabled check as well; its reason is returned
        // otherwise.
        String currentReason = source.getDisabledReason(current);
        if (currentReason != null) {
            return new CachedEditState(null, currentReason);
        }
        if (!Objects.equals(normalize(source.getMessage(selectedCommit)), normalize(source.getMessage(current)))) {
            // The normalized messages of the selected and the current commit differ
            return new CachedEditState(null, null);
        }
        // Reached only when the normalized messages match, including when both are null, so
        // current becomes the target.
        return new CachedEditState(current, null);
    }

    @Nullable
    private static String normalize(@Nullable String message) {
        // Null passes through, so Objects.equals treats two missing messages as equal.
        if (message == null) {
            return null;
        }
        return AbstractSquashAction.normalizeMessage(message);
    }
}
