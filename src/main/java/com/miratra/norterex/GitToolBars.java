/*
 * Builds the git project and log tool bar configurations under the given settings node, each with
 * a default filler from MenuFactory; the two fillers differ only in the first flag, false for the
 * project bar and true for the log bar.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.SettingsNode;
import norterex.MenuFactory;
import norterex.ToolBarConfig;

/**
 * Created with the settings node and holds two tool bar configurations, which the getters return
 * unchanged.
 */
final class GitToolBars {
	private final ToolBarConfig projectToolBar;
	private final ToolBarConfig logToolBar;

	public GitToolBars(SettingsNode parent) {
		this.projectToolBar = ToolBarConfig.create("projectToolBar-17", "project", parent, toolBar -> MenuFactory.fillToolbar(false, false, toolBar));
		this.logToolBar = ToolBarConfig.create("logToolBar-18.2", "log", parent, toolBar -> MenuFactory.fillToolbar(true, false, toolBar));
	}

	@NotNull
	public ToolBarConfig getProjectToolBar() {
		return this.projectToolBar;
	}

	@NotNull
	public ToolBarConfig getLogToolBar() {
		return this.logToolBar;
	}
}
