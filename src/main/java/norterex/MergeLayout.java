/*
 * Fixed set of merge view layouts; each constant registers itself through MergeModeBase, so
 * fromString with this class finds it by its key.
 */
package norterex;

public class MergeLayout extends MergeModeBase {

	public static final MergeLayout LEFT_MERGE_RIGHT
			= new MergeLayout("left-merge-right");
	public static final MergeLayout LEFT_MERGE
			= new MergeLayout("left-merge");
	public static final MergeLayout MERGE_RIGHT
			= new MergeLayout("merge-right");
	public static final MergeLayout LEFT_RIGHT_MERGE
			= new MergeLayout("left-right-merge");

	private MergeLayout (String key) {
		super(key);
	}
}
