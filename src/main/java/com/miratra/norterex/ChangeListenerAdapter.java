package com.miratra.norterex;

import norterex.ActionMapper;
import norterex.ObjectChangeListener;
import norterex.MenuFactory;

/**
 * Rebinds the tools menu actions when the menu bar changes, and lets the main window show the
 * change.
 */
final class ChangeListenerAdapter implements ObjectChangeListener {
	final ToolsMenuContributor contributor;
	final MenuFactory menuFactory;
	final ActionMapper actions;

	ChangeListenerAdapter(ToolsMenuContributor contributor, MenuFactory menuFactory, ActionMapper actions) {
		this.contributor = contributor;
		this.menuFactory = menuFactory;
		this.actions = actions;
	}

	@Override
	public void notifyChanged(Object changed) {
		this.actions.build();
		this.contributor.host.getMainWindow().refresh();
	}
}
