package norterex;

/**
 * Which version of an Index entry a lookup asks for.
 */
final class EntryLookup {

    // The merged (stage 0) entry.
    static final EntryFlags DEFAULT = EntryFlags.FULLY_MERGED;

    private EntryLookup() {
    }
}
