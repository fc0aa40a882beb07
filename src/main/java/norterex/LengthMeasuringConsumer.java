/*
 * Counts the bytes of a filter's standard output into slot 0 of an array shared with
 * FilteredContentReader.getSize, which reads it once the command finishes.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

class LengthMeasuringConsumer implements com.miratra.common.io.StreamConsumer {
	private final FilteredContentReader owner;
	private final long[]                 length;

	LengthMeasuringConsumer(final FilteredContentReader owner, final long[] length) {
		this.owner = owner;
		this.length = length;
	}

	@Override
	public void consume(final InputStream out) throws IOException {
		length[0] = com.miratra.common.io.IoUtils.countBytes(out);
	}

	@Override
	public void close() {
	}
}
