/*
 * Reads ui-config.yml from a given directory as a config file and exposes settings taken from its
 * sections. The git and hg sections each yield a project and a log tool bar, and the
 * filterConfiguration section yields the filter configuration. The object itself is what it
 * returns as its ToolBarSettings and HistorySettings, so callers of either view share the same
 * tool bars and filters.
 */
package com.miratra.norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.SettingsChangeListener;
import norterex.ConfigFileBase;
import norterex.FilterConfiguration;
import norterex.HistorySettings;
import norterex.RepositoryStore;
import norterex.ToolBarConfig;
import norterex.ToolBarSettings;
import norterex.UiSettingsProvider;

public final class UiConfig extends ConfigFileBase implements ToolBarSettings, UiSettingsProvider, RepositoryStore, HistorySettings {
	/**
	 * Field initializers run after the superclass constructor, so they depend on ConfigFileBase
	 * having set config by then. Each helper receives its own named section.
	 */
	private final GitToolBars gitToolBars = new GitToolBars(config.getSection("git"));
	private final HgToolBars hgToolBars = new HgToolBars(config.getSection("hg"));
	private final FilterConfiguration filterConfiguration = new FilterConfiguration(config.getSection("filterConfiguration"));

	@NotNull
	public static UiConfig load(@NotNull Path dir, SettingsChangeListener listener, @NotNull Set conflictingOptions) {
		// The file name is fixed, so each directory holds at most one such config. The listener
		// and conflicting options are passed unchanged to ConfigFileBase.
		return new com.miratra.norterex.UiConfig(dir.resolve("ui-config.yml"), listener, conflictingOptions);
	}

	private UiConfig(Path file, SettingsChangeListener fileChangedListener, Set conflictingOptions) {
		super(file, fileChangedListener, conflictingOptions);
	}

	@Override
	@NotNull
	public ToolBarConfig getGitProjectToolBar() {
		return this.gitToolBars.getProjectToolBar();
	}

	@Override
	@NotNull
	public ToolBarConfig getGitLogToolBar() {
		return this.gitToolBars.getLogToolBar();
	}

	@Override
	@NotNull
	public ToolBarConfig getHgProjectToolBar() {
		return this.hgToolBars.getProjectToolBar();
	}

	@Override
	@NotNull
	public ToolBarConfig getHgLogToolBar() {
		return this.hgToolBars.getLogToolBar();
	}

	@Override
	@NotNull
	public FilterConfiguration getFilterConfiguration() {
		return this.filterConfiguration;
	}

	@Override
	@NotNull
	public ToolBarSettings getSettings() {
		// Returns this object, whose four tool bar getters serve as the ToolBarSettings.
		return this;
	}

	// The history (log) views read their tool bars and filter configuration from this file.
	@NotNull
	public HistorySettings getHistorySettings() {
		return this;
	}
}
