/*
 * Builds the hg project and log tool bar configurations under the given settings node, filling the
 * project bar with MenuFactory's compact tool bar and the log bar with its minimal tool bar.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.SettingsNode;
import norterex.MenuFactory;
import norterex.ToolBarConfig;

/**
 * Created with the settings node and holds both configurations, which the getters return
 * unchanged.
 */
final class HgToolBars {
	private final ToolBarConfig projectToolBar;
	private final ToolBarConfig logToolBar;

	public HgToolBars(SettingsNode parent) {
		this.projectToolBar = ToolBarConfig.create("projectToolBar", "project", parent, toolBar -> MenuFactory.fillCompactToolbar(toolBar));
		this.logToolBar = ToolBarConfig.create("logToolBar", "log", parent, toolBar -> MenuFactory.fillMinimalToolbar(toolBar));
	}

	@NotNull
	public ToolBarConfig getProjectToolBar() {
		return this.projectToolBar;
	}

	public ToolBarConfig getLogToolBar() {
		return this.logToolBar;
	}
}
