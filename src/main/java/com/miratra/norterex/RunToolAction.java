/*
 * A menu action that hands the dialog parent captured at menu build time to the host's branch
 * loader.
 */
package com.miratra.norterex;

import norterex.ActionBase;
import norterex.DialogParent;

class RunToolAction extends ActionBase {
	final DialogParent handle;
	final ToolsMenuContributor contributor;

	RunToolAction(ToolsMenuContributor contributor, DialogParent handle) {
		this.contributor = contributor;
		this.handle = handle;
	}

	@Override
	protected void perform() {
		this.contributor.host.getBranchLoader().resolve(this.handle);
	}
}
