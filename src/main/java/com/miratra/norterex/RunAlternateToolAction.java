/*
 * A menu action that asks the host's remote browser to open a file with the dialog parent captured
 * when the menu was built.
 */
package com.miratra.norterex;

import norterex.ActionBase;
import norterex.DialogParent;

class RunAlternateToolAction extends ActionBase {
	final DialogParent handle;
	final ToolsMenuContributor contributor;

	RunAlternateToolAction(ToolsMenuContributor contributor, DialogParent handle) {
		this.contributor = contributor;
		this.handle = handle;
	}

	@Override
	protected void perform() {
		this.contributor.host.getRemoteBrowser().openFile(this.handle);
	}
}
