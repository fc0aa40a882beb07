/*
 * Session action that applies one side of each side-mergeable item. The mirrored flag selects the
 * first side; otherwise it selects the second. Every item is cast to SideMergeable.
 */
package norterex;

public final class MergeSideAction extends MergeSessionAction {
	private final boolean mirrored;

	public MergeSideAction(MergeSession session, boolean mirrored) {
		super(session);
		this.mirrored = mirrored;
		refresh();
	}

	@Override protected boolean isSatisfied(MergeItem item) {
		// An item counts as satisfied when the side this action would apply is already applied.
		return mirrored ? ((SideMergeable)item).isFirstApplied() : ((SideMergeable)item).isSecondApplied();
	}

	@Override protected void applyTo(MergeItem item) {
		if (mirrored) {
			((SideMergeable)item).applyFirst();
		} else {
			((SideMergeable)item).applySecond();
		}
	}
}
