package norterex;

import org.jetbrains.annotations.NotNull;

/** Defines a repository with a name and a URL. */
public interface RepositorySelection {

	/**
	 * Clone URL used when the entry is selected.
	 */
	@NotNull
	RemoteUri getUrl();

	/**
	 * Text shown in the list and matched by the filter.
	 */
	@NotNull
	String getDisplayName();
}
