/*
 * A RefreshJob whose job body only calls the owning underliner's refresh; the delay, resubscribe
 * flag and control pass to RefreshJob.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class SpellCheckRefreshJob extends RefreshJob {
	final SpellCheckUnderliner owner;

	SpellCheckRefreshJob(SpellCheckUnderliner owner, int delayTime, boolean resubscribe, Control control) {
		super(delayTime, resubscribe, control);
		this.owner = owner;
	}

	protected @Override void runJob() {
		owner.refresh();
	}
}
