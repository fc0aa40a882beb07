package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.miratra.util.io.PathUtils;

public final class RebaseInteractiveHandler implements ServerCommandHandler {
	@Override
	@NotNull
	public String getName() {
		return "rebase-interactive";
	}

	@NotNull
	@Override
	public List handle(final SocketChannel client,
					   final InputStream in) throws IOException {
		// The id has to be read before the path, because that is the order in which they arrive on
		// the stream.
		final long id = StreamUtil.readLong(in);
		final String path = StreamUtil.readString(in);

		final InteractiveRebase session = InteractiveRebase.findSession(id);
		if (session == null) {
			return Collections.singletonList("cancelled");
		}

		final Path file = PathUtils.toPath(path);
		// A path that cannot be converted, or one that is not a regular file, is answered with
		// cancelled and never reaches the session.
		if (file == null || !Files.isRegularFile(file)) {
			return Collections.singletonList("cancelled");
		}

		// "ok" only when processTodoFile returned true; an IOException from it propagates to the
		// caller.
		return Collections.singletonList(session.processTodoFile(file) ? "ok" : "cancelled");
	}
}
