package norterex;

/**
 * Stages to be used for determining the origin of a file in
 * a merge conflict.
 */
public class MergeStage {
    /**
     * Stage numbers 0 to 3 follow git's index stages. stageBit is 1 << stage, so a set of stages
     * packs into one int. For example, BASE plus THEIRS is 2|8 = 10.
     */
    public static final MergeStage FULLY_MERGED = new MergeStage(0, /*
	 * 0001
	 */ 1, "fully merged");
    public static final MergeStage BASE = new MergeStage(1, /*
	 * 0010
	 */ 2, "base");
    public static final MergeStage OURS = new MergeStage(2, /*
	 * 0100
	 */ 4, "ours");
    public static final MergeStage THEIRS = new MergeStage(3, /*
	 * 1000
	 */ 8, "theirs");

    private final int stage;
    private final int stageBit;
    private final String label;

    /**
     * Creates a merge stage instance from the specified staged number.
     *
     * @param stage the stage number
     * @return the merge stage instance
     */
    public static MergeStage fromStage(int stage) throws OperationFailedException {
        // Any value outside 0 to 3 throws instead of falling back.
        if (FULLY_MERGED.stage == stage) return FULLY_MERGED;
        if (BASE.stage == stage) return BASE;
        if (OURS.stage == stage) return OURS;
        if (THEIRS.stage == stage) return THEIRS;
        throw new OperationFailedException("Invalid file stage " + stage);
    }

    public static boolean hasStageBit(int bits, MergeStage mergeStage) {
        // True only if this stage's bit is set, and other bits are ignored. For example,
        // hasStageBit(10, OURS) is false, while hasStageBit(10, THEIRS) is true.
        return (bits & mergeStage.stageBit) == mergeStage.stageBit;
    }

    private MergeStage(int stage, int stageBit, String label) {
        this.stage = stage;
        this.stageBit = stageBit;
        this.label = label;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[Stage ");
        sb.append(label);
        sb.append(": ");
        sb.append(stage);
        sb.append("]");
        return sb.toString();
    }

    public int getStage() {
        return stage;
    }

    public int getStageBit() {
        return stageBit;
    }

    public String getLabel() {
        return label;
    }
}
