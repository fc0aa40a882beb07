/*
 * Parses a Git dircache file (versions 2 and 3), passes each decoded entry to a
 * DirCacheEntryProcessor, and can verify the trailing SHA-1 checksum. The static entry points
 * create a one-shot parser. Its parseEntries reads the 12-byte header, then each fixed entry
 * record with its name and padding, then skips extensions until only the 20-byte trailer remains.
 * When checksumming is on, every byte read is fed in file order to one shared MessageDigest.
 * readChecksum only reads the trailer from the end of the file.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import com.miratra.common.io.IoUtils;
import lombok.SneakyThrows;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DirCacheParser {

	/**
	 * The magic bytes every dircache file has to start with: "D", "I", "R", "C"
	 */
	private static final byte[] SIGNATURE = {'D', 'I', 'R', 'C'};
	/**
	 * Zero bytes that are hashed in place of the skipped entry padding; eight covers the largest
	 * pad.
	 */
	private static final byte[] PADDING = new byte[8];

	/**
	 * Null when checksums are off, in which case updateDigest and updateDigestByte do nothing.
	 */
	private final MessageDigest digest;
	/**
	 * Set only after the whole stream, trailer included, has been read.
	 */
	private CommitId checksum;

	/**
	 * Returns the trailer checksum, or null if the processor stopped early, in which case
	 * extensions and the trailer are never read. IOExceptions are rethrown as
	 * OperationFailedException.
	 */
	@Nullable
	public static CommitId parseStream(@Nullable InputStream stream, @NotNull DirCacheEntryProcessor processor,
	      boolean computeChecksum) throws OperationFailedException {
		try {
			DirCacheParser parser = new DirCacheParser(computeChecksum);
			return parser.parseEntries(stream, processor) ? parser.checksum : null;
		} catch (IOException e) {
			throw new OperationFailedException(e);
		}
	}

	@Nullable
	@SneakyThrows
	public static CommitId parseFile(@NotNull Path indexFile, @NotNull DirCacheEntryProcessor processor,
	      boolean computeChecksum) {
		try (InputStream inputStream = Files.newInputStream(indexFile)) {
			return parseStream(inputStream, processor, computeChecksum);
		} catch (NoSuchFileException ignored) {
			return null;
		} catch (IOException e) {
			throw new OperationFailedException(e);
		}
	}

	/**
	 * Takes the last 20 bytes of the file as the checksum without looking at the header or
	 * entries; a shorter file is rejected and a missing file gives null.
	 */
	@Nullable
	@SneakyThrows
	public static CommitId readChecksum(@NotNull Path indexFile) {
		try (FileChannel fc = FileChannel.open(indexFile, StandardOpenOption.READ)) {
			long size = fc.size();
			if (size < Constants.OBJECT_ID_LENGTH) {
				throw new OperationFailedException("Invalid dircache: no checksum");
			}
			ByteBuffer bb = ByteBuffer.allocate(Constants.OBJECT_ID_LENGTH);
			fc.read(bb, size - Constants.OBJECT_ID_LENGTH);
			return ShaUtils.wrapObjectId(ShaObjectId.fromRaw(bb.array()));
		} catch (NoSuchFileException ignored) {
			return null;
		} catch (IOException e) {
			throw new OperationFailedException(e);
		}
	}

	private DirCacheParser(boolean computeChecksum) {
		digest = computeChecksum ? newSha1Digest() : null;
	}

	private boolean parseEntries(@Nullable InputStream stream, @NotNull DirCacheEntryProcessor processor)
	      throws IOException, OperationFailedException {
		InputStream in = IoUtils.toBuffered(stream);
		// Sized for an object id because the buffer is reused later for the trailer; only its
		// first 12 bytes take the header.
		byte[] header = new byte[Constants.OBJECT_ID_LENGTH];
		// The header holds the signature, the version and the entry count, each as a big-endian
		// 32-bit value.
		IoUtils.readFully(in, header, 0, 12);
		updateDigest(header, 0, 12);
		if (!hasSignature(header)) {
			throw new IOException("Invalid dircache: no DIRC file");
		}

		int ver = readInt32(header, 4);
		if (ver != 2 && ver != 3) {
			throw new IOException("Invalid dircache: unknown version " + ver);
		}

		int entryCount = readInt32(header, 8);
		// A count with its top bit set reads as negative and is rejected.
		if (entryCount < 0) {
			throw new IOException("Invalid dircache: too many entries");
		}

		// Holds the 62-byte fixed part of an entry, plus 2 more bytes when extended flags are
		// present.
		byte[] entry = new byte[64];
		for (int i = 0; i < entryCount; ++i) {
			// Fixed part: ctime at 0, mtime at 8, mode at 24, size at 36, object id at 40 and the
			// 16-bit flags at 60.
			IoUtils.readFully(in, entry, 0, 62);
			int restLength = 62;
			int flagsIncludingStage = 0;
			if (hasExtendedFlag(entry)) {
				restLength = 64;
				IoUtils.readFully(in, entry, 62, 2);
				// Extended flags go into the high half. Only skip-worktree (bit 30) and
				// intent-to-add (bit 29) are accepted.
				flagsIncludingStage = readUint16(entry, 62) << 16;
				if ((flagsIncludingStage & ~0x60000000) != 0) {
					throw new IOException("Invalid entry at index " + i);
				}
			}
			updateDigest(entry, 0, restLength);

			// The low 12 bits of the flags give the name length; the value 0xFFF marks a longer
			// name.
			int nameLength = readUint16(entry, 60) & 0xFFF;
			int zeroTerminatedSize = 0;
			byte[] name;
			if (nameLength >= 0xFFF) {
				// Long names are stored zero-terminated instead of by length
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[0xFFF];
				IoUtils.readFully(in, buf, 0, buf.length);
				baos.write(buf);

				while ((nameLength = in.read()) != 0) {
					if (nameLength < 0) {
						throw new EOFException();
					}
					baos.write(nameLength);
				}
				name = baos.toByteArray();
				nameLength = name.length;
				// The terminating NUL is already consumed and hashed here, so it counts as one
				// byte of the padding below.
				zeroTerminatedSize = 1;
				updateDigest(name, 0, nameLength);
				updateDigestByte((byte)0);
			} else {
				name = new byte[nameLength];
				IoUtils.readFully(in, name, 0, nameLength);
				updateDigest(name, 0, nameLength);
			}
			restLength += nameLength;

			// Pads the entry to a multiple of 8 with 1 to 8 NULs. Example: 62 + a 5-byte name =
			// 67, (75 & ~7) = 72, so 5 bytes are skipped; a 2-byte name gives 64 and a full 8. For
			// long names the consumed NUL is subtracted, which can leave 0.
			int pad = ((restLength + 8) & ~7) - restLength - zeroTerminatedSize;
			if (pad > 0) {
				IoUtils.skipFully(in, pad);
				// Zeros are hashed in place of the skipped bytes.
				updateDigest(PADDING, 0, pad);
			}

			int size = readInt32(entry, 36);
			ShaObjectId objectId = ShaUtils.wrapAnyObjectIdOrNull((AnyObjectId)ObjectId.fromRaw(entry, 40));
			if (objectId == null) {
				throw new OperationFailedException("Invalid NULL id for index entry.");
			}
			// The stage sits in flag bits 12-13 and assume-valid in bit 15; intent-to-add and
			// skip-worktree come from the extended flags.
			MergeStage mergeStage = MergeStage.fromStage(entry[60] >>> 4 & 3);
			boolean assumeValid = (entry[60] & 128) == 128;
			boolean updateNeeded = (entry[60] & 1) == 1;
			boolean intentToAdd = (flagsIncludingStage & (1 << 29)) == 1 << 29;
			boolean skipWorktree = (flagsIncludingStage & (1 << 30)) == 1 << 30;
			// Only the low 18 bits of the mode word are kept before conversion.
			GitFileMode fileMode = GitFileMode.fromFileMode(FileMode.fromBits(readInt32(entry, 24) & 262143));
			long ctimeNanos = readTimestamp(entry, 0);
			long mtimeNanos = readTimestamp(entry, 8);

			// contentNeedsCheck is true when the recorded size is 0 but the id is not the empty
			// blob, so the size alone cannot show that the content is empty.
			boolean cont = processor.process(name, size, objectId,
			      size == 0 && Constants.EMPTY_BLOB_ID.compareTo(entry, 40) != 0,
			      mergeStage, assumeValid, updateNeeded, intentToAdd, skipWorktree, fileMode, ctimeNanos, mtimeNanos, i,
			      entryCount);
			// Stopping here skips the extensions and the checksum check.
			if (!cont) {
				return false;
			}
		}

		// Skip extensions until only the trailing checksum is left
		PushbackInputStream pbis = new PushbackInputStream(in, Constants.OBJECT_ID_LENGTH + 1);
		// Each pass reads 20 bytes and peeks at one more. If the stream ends there, those 20 bytes
		// are the trailer; otherwise they begin an extension. A pushback capacity of 21 holds both
		// the peeked byte and the 12 bytes unread below.
		while (true) {
			IoUtils.readFully(pbis, header, 0, Constants.OBJECT_ID_LENGTH);
			int next;
			if ((next = pbis.read()) < 0) {
				// The digest covers every byte before the trailer, so it must equal the trailer
				// bytes.
				if (this.digest != null && !Arrays.equals(digest.digest(), header)) {
					throw new IOException("Checksum mismatch");
				}

				checksum = ShaUtils.wrapObjectId(ShaObjectId.fromRaw(header));
				return true;
			}

			// The peeked byte is pushed back first and header bytes 8-19 after it, so they are
			// read again in their original order. Bytes 0-7, the extension signature and length,
			// stay consumed.
			pbis.unread(next);
			pbis.unread(header, 8, header.length - 8);
			updateDigest(header, 0, 8);

			// Lengths above Integer.MAX_VALUE cannot size an array and are rejected.
			long len = readUint32(header, 4);
			if (len < 0L || len > 2147483647L) {
				throw new IOException("Invalid extension length " + len);
			}

			byte[] data = new byte[(int)len];
			IoUtils.readFully(pbis, data, 0, data.length);
			updateDigest(data, 0, data.length);
		}
	}

	private void updateDigest(byte[] buf, int off, int len) {
		if (digest == null) {
			return;
		}
		digest.update(buf, off, len);
	}

	private void updateDigestByte(byte b) {
		if (digest == null) {
			return;
		}
		digest.update(b);
	}

	private static MessageDigest newSha1Digest() {
		try {
			return MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new WrappedException(e);
		}
	}

	private static boolean hasSignature(@NotNull byte[] buf) {
		if (buf.length < SIGNATURE.length) {
			return false;
		}
		for (int i = 0; i < SIGNATURE.length; ++i) {
			if (buf[i] != SIGNATURE[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Big-endian signed read: the first byte keeps its sign, so FF 00 00 00 gives a negative int.
	 */
	private static int readInt32(@NotNull byte[] b, int p) {
		return ((b[p] << 8 | b[p + 1] & 255) << 8 | b[p + 2] & 255) << 8 | b[p + 3] & 255;
	}

	/**
	 * Big-endian unsigned read widened to long, so FF FF FF FF gives 4294967295 instead of -1.
	 */
	private static long readUint32(@NotNull byte[] b, int p) {
		int w1 = ((b[p + 1] & 255) << 8 | b[p + 2] & 255) << 8 | b[p + 3] & 255;
		return (long)(b[p] & 255) << 24 | (long)w1;
	}

	private static int readUint16(@NotNull byte[] b, int p) {
		return (b[p] & 255) << 8 | b[p + 1] & 255;
	}

	/**
	 * Bit 0x40 of byte 60 (flag bit 14) announces 2 extra flag bytes after the fixed part.
	 */
	private static boolean hasExtendedFlag(@NotNull byte[] b) {
		return (b[60] & 0x40) != 0;
	}

	/**
	 * Seconds at ofs and nanoseconds at ofs + 4; for example, 2 s and 500 ns give 2000000500.
	 */
	private static long readTimestamp(@NotNull byte[] buf, int ofs) {
		return (long)( readInt32(buf, ofs)) * 1000000000 + (long)( readInt32(buf, ofs + 4));
	}
}
