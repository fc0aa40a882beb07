/*
 * Access point for one repository's models and helpers, such as branches, tags, commits, diff,
 * blame and status, each with its own accessor. Every accessor except settings is marked non-null,
 * so only settings may need a null check.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryServices
{
	LastChangedProvider settings();

	@NotNull
	MenuSetup history();

	@NotNull
	BranchesModel branches();

	@NotNull
	ContextProvider remotes();

	@NotNull
	TagsModel tags();

	@NotNull
	CompareSettings stash();

	@NotNull
	IconProvider submodules();

	@NotNull
	WorkingTreeModel workingTree();

	@NotNull
	ViewRefresher index();

	@NotNull
	DiffModel diff();

	@NotNull
	FilesModel files();

	@NotNull
	CompareHandler log();

	@NotNull
	FileLoader fileLoader();

	@NotNull
	BackgroundContext getWorkspace();

	@NotNull
	CommitsModel commits();

	@NotNull
	UsersModel users();

	@NotNull
	BlameModel blame();

	@NotNull
	CacheModel cache();

	@NotNull
	ToolConfig merge();

	@NotNull
	RebaseModel rebase();

	@NotNull
	StatusModel status();

	@NotNull
	HooksModel hooks();

	@NotNull
	CommandRunner getCommandRunner();
}
