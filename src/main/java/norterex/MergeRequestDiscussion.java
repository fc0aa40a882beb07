package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A discussion of a merge request: its id and its notes, the first being the one that started it.
 */
public final class MergeRequestDiscussion {

    @NotNull
    private final String id;
    @NotNull
    private final List<MergeRequestNote> notes;

    public MergeRequestDiscussion(@NotNull String id, @NotNull List<MergeRequestNote> notes) {
        this.id = id;
        this.notes = Collections.unmodifiableList(notes);
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public List<MergeRequestNote> getNotes() {
        return notes;
    }
}
