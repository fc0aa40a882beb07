/*
 * Adapts three caller-supplied streams to ProcessStreams for hash-object. Stdout and stderr go to
 * in-memory buffers that the command reads after the process ends, and stdin is returned as given.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class HashObjectStreams implements ProcessStreams {
	final ByteArrayOutputStream out;
	final ByteArrayOutputStream err;
	final InputStream in;
	final HashObjectCommand owner;

	HashObjectStreams(HashObjectCommand owner, ByteArrayOutputStream out, ByteArrayOutputStream err, InputStream in) {
		this.owner = owner;
		this.out = out;
		this.err = err;
		this.in = in;
	}

	@Override
	public OutputStream stdout() {
		return(this.out);
	}

	@Override
	public OutputStream stderr() {
		return(this.err);
	}

	@Override
	public InputStream stdin() {
		return(this.in);
	}
}
