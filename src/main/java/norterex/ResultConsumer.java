/*
 * Hands a filter's standard output to a ContentConsumer and stores its result in slot 0 of an
 * array that FilteredContentReader.read checks afterwards.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

class ResultConsumer implements com.miratra.common.io.StreamConsumer {
	private final FilteredContentReader owner;
	private final Object[]               res;
	private final ContentConsumer        consumer;

	ResultConsumer(final FilteredContentReader owner, final Object[] res, final ContentConsumer consumer) {
		this.owner    = owner;
		this.res      = res;
		this.consumer = consumer;
	}

	@Override
	public void consume(final InputStream out) throws IOException {
		// A GitException leaves res[0] null, which read then reports as its own GitException.
		try {
			res[0] = consumer.consume(out);
		} catch (GitException ignored) {
		} catch (OperationFailedException e) {
			// OperationFailedException is wrapped because consume may only throw IOException.
			throw new IOException(e);
		}
	}

	@Override
	public void close() {
	}
}
