/*
 * Maps an Index entry's merge stage to one of four shared flag objects and defines the status bits
 * kept in a node's flag word. of picks the object by stage number, getBits gives its stage bit,
 * and isSet tests status bits in a flag word.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The merge stage of an Index entry as a flag bit, and the status bits kept beside the stage bits
 * in a node's flag word.
 */
public final class EntryFlags {

    /**
     * The status flags use bits 4 through 7.
     */
    public static final int UP_TO_DATE = 1 << 4;
    public static final int DIRTY_CONTENT = 1 << 5;
    public static final int DIRTY_STAT = 1 << 6;
    public static final int DIRTY_MODE = 1 << 7;

    /**
     * The constructor is private, so these four are the only instances and of() always returns one
     * of them.
     */
    public static final EntryFlags FULLY_MERGED = new EntryFlags(MergeStage.FULLY_MERGED);
    public static final EntryFlags BASE = new EntryFlags(MergeStage.BASE);
    public static final EntryFlags OURS = new EntryFlags(MergeStage.OURS);
    public static final EntryFlags THEIRS = new EntryFlags(MergeStage.THEIRS);

    @NotNull
    public static EntryFlags of(@NotNull MergeStage stage) {
        // Stage numbers other than 1, 2 or 3, such as 0, give FULLY_MERGED.
        switch (stage.getStage()) {
            case 1:
                return BASE;
            case 2:
                return OURS;
            case 3:
                return THEIRS;
            default:
                return FULLY_MERGED;
        }
    }

    /**
     * All bits of flag must be set: flags 0x30 with flag UP_TO_DATE|DIRTY_CONTENT (0x30) gives
     * true, flags 0x10 gives false, and a flag of 0 always gives true.
     */
    public static boolean isSet(int flags, int flag) {
        return (flags & flag) == flag;
    }

    private final MergeStage stage;

    private EntryFlags(@NotNull MergeStage stage) {
        this.stage = stage;
    }

    @NotNull
    public MergeStage getStage() {
        return stage;
    }

    public int getBits() {
        return stage.getStageBit();
    }

    @Override
    public String toString() {
        return stage.toString();
    }
}
