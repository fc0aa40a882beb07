/*
 * The interface through which the workspace's stores and settings are reached; every getter is
 * declared @NotNull. Getter names don't match their return types: getRepository returns
 * MainSettings and getEventBus a RootSettingsRegistry, so callers should go by the type.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.BugtrackerStore;
import norterex.HostingProviders;
import norterex.LastRemoteBranchStore;
import norterex.ProfessionalLicenseInfo;
import norterex.RecentStore;
import norterex.RepositoryGrouping;
import norterex.RootSettingsRegistry;
import norterex.ToolConfig;
import norterex.UiStateSettings;
import norterex.ViewRefresher;

public interface WorkspaceServices {
	@NotNull
	ViewRefresher getSettingsStore();

	@NotNull
	RootSettingsRegistry getEventBus();

	@NotNull
	LastRemoteBranchStore getTaskRunner();

	@NotNull
	HostingProviders getNotifier();

	@NotNull
	MainSettings getRepository();

	@NotNull
	UiConfig getWorkspace();

	@NotNull
	UiStateSettings getRemoteConfig();

	@NotNull
	BugtrackerStore getRepositoryManager();

	@NotNull
	ToolConfig getBranchModel();

	@NotNull
	RepositoryGrouping getStatusModel();

	@NotNull
	RecentStore getLogModel();

	@NotNull
	ProfessionalLicenseInfo getCommitModel();
}
