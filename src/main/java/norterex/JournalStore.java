package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the journal kept for a repository node, with the settings of the roots it covers.
 */
public interface JournalStore {
    @NotNull
    NodeJournal journalOf(@NotNull ModelNode node);

    /** The journal of one repository node. */
    interface NodeJournal {
        @NotNull
        RootsSettings getRootsSettings();
    }
}
