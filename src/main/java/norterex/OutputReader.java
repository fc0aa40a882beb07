/*
 * Parses command output as a stream of UTF-8 fields, each ended by the current separator (a tab by
 * default) or a newline. Helpers check literal prefixes and convert fields into ints, booleans,
 * revisions and dates. All reads consume one buffered stream in order, so callers must call them
 * in the sequence the output is laid out. With debug logging on, the whole stream is read up
 * front, logged, and replayed from memory.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import com.miratra.util.io.IoUtils;
import org.jetbrains.annotations.Nullable;

public class OutputReader {
	private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.hg.core");
	private final BufferedInputStream input;
	/**
	 * Applies to field reads made after setSeparator; a newline always ends a field as well.
	 */
	private       char                separator = '\t';

	public OutputReader(InputStream in) {
		// Debug mode buffers the entire output before parsing starts, so memory use grows with the
		// output size.
		if (LOG.isDebugEnabled()) {
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			IoUtils.copyStream(in, bOut);
			LOG.debug(TextFormatter.format(new String(bOut.toByteArray(), StandardCharsets.UTF_8), false));
			in = new ByteArrayInputStream(bOut.toByteArray());
		}
		this.input = new BufferedInputStream(in);
	}

	public void setSeparator(char separator) {
		this.separator = separator;
	}

	/**
	 * Reads exactly as many bytes as value encodes to and throws if they differ. With separator
	 * true, the next field must then be empty. For example, expecting "id" on "id\tabc" consumes
	 * "id", then the empty field that ends at the tab.
	 */
	public void expect(String value, boolean separator) throws IOException {
		byte[] data = value.getBytes(StandardCharsets.UTF_8);
		byte[] read = readBytes(data.length);
		if (!Arrays.equals(data, read)) {
			throw new IOException("Unexpected read of '" + new String(read, StandardCharsets.UTF_8) + "' instead of '" + value + "'");
		}
		if (separator && readField().length() != 0) {
			throw new IOException("Missing separator after '" + value + "'");
		}
	}

	/**
	 * Same checks as expect, but returns false instead of throwing. Bytes read on a mismatch are
	 * still consumed, and an early end of stream still throws.
	 */
	public boolean tryExpect(String value, boolean separator) throws IOException {
		byte[] data = value.getBytes(StandardCharsets.UTF_8);
		if (!Arrays.equals(data, readBytes(data.length)))
			return false;

		if (!separator)
			return true;

		return readField().length() == 0;
	}

	public String readString() throws IOException {
		return readField();
	}

	/**
	 * Only the given character ends the read, so newlines stay in the result.
	 */
	public String readUntil(char separator) throws IOException {
		return readDelimited(separator + "");
	}

	@Nullable
	public String readLine() throws IOException {
		// Returns null only at end of stream with nothing read; an empty line yields an empty
		// string.
		return readRaw("\n");
	}

	@Nullable
	public String readNullableString() throws IOException {
		// Like readString, except that end of stream with nothing read gives null instead of an
		// empty string.
		return readNullableField();
	}

	public int readInt() throws IOException {
		try {
			// An empty field, including one at end of stream, fails to parse and surfaces as
			// IOException.
			return Integer.parseInt(readField());
		} catch (NumberFormatException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Only the exact text True gives true; anything else, including an empty field, gives false.
	 */
	public boolean readBoolean() throws IOException {
		try {
			final String value = readField();
			switch (value) {
				case "True":
					return true;
				case "False":
					return false;
			}
			return "True".equals(value);
		} catch (NumberFormatException e) {
			throw new IOException(e);
		}
	}

	@Nullable
	public CommitId readRevision() throws IOException {
		try {
			final String nodeOrRevOrTag = readField();
			// An empty field means no revision and yields null.
			if (nodeOrRevOrTag.isEmpty())
				return null;
			else
				return Revisions.parse(nodeOrRevOrTag);
		} catch (NumberFormatException e) {
			throw new IOException(e);
		}
	}

	public Date readDate() throws IOException {
		try {
			// The first number ends at a space and is scaled by 1000 to milliseconds for Date,
			// e.g. "1500000000 0" gives 1500000000000 ms.
			final long secondsSinceEpoch = 1000L * Integer.parseInt(readDelimited(" "));
			final int timeZoneMinutesBehind = 1000 * Integer.parseInt(readField());
			return new Date(secondsSinceEpoch);
		} catch (NumberFormatException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Loops because read may return fewer bytes than asked; end of stream before numBytes bytes
	 * throws.
	 */
	private byte[] readBytes(int numBytes) throws IOException {
		byte[] buffer = new byte[numBytes];
		int offset = 0;
		while (offset < numBytes) {
			int count = input.read(buffer, offset, numBytes - offset);
			if (count == -1)
				throw new IOException("Unexpected end of stream");
			offset += count;
		}
		return buffer;
	}

	private String readField() throws IOException {
		return readDelimited(separator + "\n");
	}

	@Nullable
	private String readNullableField() throws IOException {
		return readRaw(separator + "\n");
	}

	private String readDelimited(String separators) throws IOException {
		return StringHelpers.nullToEmpty(readRaw(separators));
	}

	/**
	 * Reads byte by byte up to the first separator, which is consumed and dropped. It returns null
	 * only when the stream ends before any byte; a separator straight away gives an empty string.
	 */
	@Nullable
	private String readRaw(String separators) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(80);
		while (true) {
			final int c = input.read();
			if (c == -1) {
				if (buffer.size() == 0)
					return null;
				break;
			}
			if (separators.indexOf((char) c) >= 0)
				break;
			buffer.write(c);
		}
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}
}
