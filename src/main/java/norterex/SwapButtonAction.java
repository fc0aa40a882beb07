/*
 * Handles the Swap button. It asks the panel's host to swap, passing the panel's repository, a key
 * built from its target and source, and an empty list.
 */
package norterex;

import java.util.Collections;

class SwapButtonAction extends ActionBase {
	final SwapPanel panel;

	SwapButtonAction(SwapPanel panel, String name) {
		super(name);
		this.panel = panel;
	}

	@Override
	protected void runAction() {
		// The button must be visible, which SwapPanel allows only when the source is a
		// CommitLogSource.
		Assertions.require(panel.swapButton.isVisible());
		panel.host.performSwap(panel.repository, new LogSourceKey((LogSource) Assertions.require(panel.target), (CommitLogSource) panel.source), Collections.emptyList());
	}
}
