/*
 * Process streams over byte arrays: written output and errors collect in the given buffers, and
 * input is read from a fixed byte array.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class InMemoryProcessStreams implements ProcessStreams {
	final ByteArrayOutputStream stdout2;
	final ByteArrayOutputStream stderr2;
	final ByteArrayInputStream stdin2;

	/**
	 * The buffers are kept as given, so whoever created them reads the output afterwards.
	 */
	InMemoryProcessStreams(ByteArrayOutputStream stdout2, ByteArrayOutputStream stderr2, ByteArrayInputStream stdin2) {
		this.stdout2= stdout2;
		this.stderr2= stderr2;
		this.stdin2= stdin2;
	}

	@Override
	public OutputStream stdout() {
		return stdout2;
	}

	@Override
	public OutputStream stderr() {
		return stderr2;
	}

	@Override
	public InputStream stdin() {
		return stdin2;
	}
}
