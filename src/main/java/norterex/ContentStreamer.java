/*
 * Streams a file's content at a given commit to a consumer. create checks that the file exists at
 * that commit and returns null if it does not. read buffers the whole content in memory and then
 * hands it over as one input stream.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.miratra.common.io.StreamConsumer;
import com.miratra.common.io.StreamSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContentStreamer
		implements StreamSource {

	private final CommitId context;
	private final ProgressMonitor filter;
	private final RepositoryAccess repo;
	private final RepoPath key;

	public static @Nullable ContentStreamer create(@NotNull RepositoryAccess repo, @NotNull RepoPath key,
			@NotNull CommitId context, @Nullable ProgressMonitor filter) {
		// A null result lets callers find a missing file before any content is read.
		if (!repo.getFiles().exists(key, context)) {
			return null;
		}

		return new ContentStreamer(repo, key, context, filter);
	}

	private ContentStreamer(RepositoryAccess repo, RepoPath key, CommitId context, @Nullable ProgressMonitor filter) {
		this.repo = repo;
		this.key = key;
		this.context = context;
		this.filter = filter;
	}

	@Override
	public void read(@NotNull StreamConsumer consumer) throws IOException {
		try {
			RevisionFiles files = repo.getFiles();
			ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
			files.writeContent(key, context, contentStream);
			consumer.consume(new ByteArrayInputStream(contentStream.toByteArray()));
		} catch (GitException canceled) {
			// A GitException becomes an unchecked cancellation. Other operation failures are
			// rethrown as IOException with the original as cause, which fits the signature of
			// read.
			throw new CancelledRuntime(canceled);
		} catch (OperationFailedException ioFailure) {
			IOException rethrow = new IOException(ioFailure.getMessage());
			rethrow.initCause(ioFailure);
			throw rethrow;
		}
	}
}
