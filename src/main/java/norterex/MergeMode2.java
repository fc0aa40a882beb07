package norterex;

/**
 * Named merge layout modes, with a private constructor so these four constants are the only
 * instances.
 */
public class MergeMode2 extends MergeModeBase {

	public static final MergeMode2 LEFT_MERGE_RIGHT
			= new MergeMode2("left-merge-right");
	public static final MergeMode2 LEFT_MERGE
			= new MergeMode2("left-merge");
	public static final MergeMode2 MERGE_RIGHT
			= new MergeMode2("merge-right");
	public static final MergeMode2 LEFT_RIGHT_MERGE
			= new MergeMode2("left-right-merge");

	private MergeMode2 (String key) {
		super(key);
	}
}
