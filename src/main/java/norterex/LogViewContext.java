/*
 * View context for a repository log, exposing its repository reference, graph, filter, selection
 * and per-request details, none of them null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LogViewContext extends ViewContext {
	@NotNull
	RepositoryReference getRepoRef();

	@NotNull
	LogGraph getGraph();

	@NotNull
	LogFilter getFilter();

	@NotNull
	LogSelection getSelection();

	@NotNull
	LogDetails getDetails(DetailsRequest request);
}
