package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.BugtrackerStore;
import norterex.GitEnvironment;
import norterex.HostingProviders;
import norterex.LastRemoteBranchStore;
import norterex.LogModel;
import norterex.ProfessionalLicenseInfo;
import norterex.RemoteConfig;
import norterex.RepoRef;
import norterex.RepositoryGrouping;
import norterex.RootSettingsRegistry;
import norterex.ToolConfig;
import norterex.WorkspaceConfig;

/**
 * Accessors for workspace-wide services; every method promises a non-null result.
 */
public interface WorkspaceServices {
	@NotNull
	RepoRef getSettingsStore();

	@NotNull
	RootSettingsRegistry getEventBus();

	@NotNull
	LastRemoteBranchStore getTaskRunner();

	@NotNull
	HostingProviders getNotifier();

	@NotNull
	GitEnvironment getRepository();

	@NotNull
	WorkspaceConfig getWorkspace();

	@NotNull
	RemoteConfig getRemoteConfig();

	@NotNull
	BugtrackerStore getRepositoryManager();

	@NotNull
	ToolConfig getBranchModel();

	@NotNull
	RepositoryGrouping getStatusModel();

	@NotNull
	LogModel getLogModel();

	@NotNull
	ProfessionalLicenseInfo getCommitModel();
}
