/*
 * Receives results from three operations: remote git branch listing, SVN location resolution, and
 * local branch listing.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface OperationListener {
	void onGitResult ( @NotNull RemoteUri remoteUri, @NotNull RemoteRefs refs );

	void onSvnResult ( @NotNull SvnLocationWithRevision result );

	void onRefsLoaded ( @NotNull Path path, @NotNull List refs );
}
