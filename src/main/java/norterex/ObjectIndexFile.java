/*
 * Fixed-size record file of 24 bytes per record, a 4-byte int followed by a 20-byte object id,
 * read and written through a RandomAccessFile at positions computed from the record number.
 * Opening counts the whole records, then drops trailing records whose id equals zeroRef from the
 * count without changing the file. A missing file opened for reading leaves no file and zero
 * records.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;

public class ObjectIndexFile {

	/**
	 * Example: record 3 starts at byte 72, and its object id at byte 76.
	 */
	private static final int RECORD_LENGTH = 24;
	private static final int SHA_LENGTH = 20;
	private static final int INT_LENGTH = 4;

	@Nullable
	private final RandomAccessFile file;
	private long recordCount;

	@NotNull
	public static ObjectIndexFile openForRead(File file) {
		return new ObjectIndexFile(file, true);
	}

	@NotNull
	public static ObjectIndexFile openForWrite(File file) {
		return new ObjectIndexFile(file, false);
	}

	/**
	 * On a read failure during setup the file is closed and the failure is passed on to the
	 * caller.
	 */
	@SneakyThrows
	private ObjectIndexFile(File file, boolean readOnly) {
		this.file = openFile(file, readOnly);
		try {
			countRecords();
			trimTrailingEmpty();
		} catch (CommitWalkException e) {
			close();
			throw e;
		}
	}

	public long getRecordCount() {
		return recordCount;
	}

	@SneakyThrows
	public void close() {
		if (file == null) return;
		try {
			file.close();
		} catch (IOException e) {
			throw CommitWalkException.wrap(e);
		}
	}

	@SneakyThrows
	public void seekRecord(long number) {
		try {
			file.seek(RECORD_LENGTH * number);
		} catch (IOException e) {
			throw CommitWalkException.wrap(e);
		}
	}

	public void seekRecordField(long number) throws CommitWalkException {
		try {
			file.seek(RECORD_LENGTH * number + INT_LENGTH);
		} catch (IOException e) {
			throw CommitWalkException.wrap(e);
		}
	}

	public void countRecords() throws CommitWalkException {
		if (file == null) {
			recordCount = 0;
			return;
		}
		try {
			// Integer division ignores a partial record at the end; a 50-byte file counts 2
			// records.
			recordCount = file.length() / RECORD_LENGTH;
		} catch (IOException e) {
			throw CommitWalkException.wrap(e);
		}
	}

	@SneakyThrows
	public GitObjectId readSha() {
		byte[] raw = new byte[SHA_LENGTH];
		try {
			file.readFully(raw, 0, SHA_LENGTH);
		} catch (IOException e) {
			throw CommitWalkException.wrap(e);
		}
		return GitObjectId.fromRaw(raw);
	}

	@SneakyThrows
	public long readRecordInt() {
		try {
			return file.readInt();
		} catch (IOException e) {
			throw CommitWalkException.wrap(e);
		}
	}

	@SneakyThrows
	public void writeSha(GitObjectId ref) {
		byte[] raw = new byte[SHA_LENGTH];
		ref.copyRawTo(raw, 0);
		try {
			file.write(raw);
		} catch (IOException e) {
			throw CommitWalkException.wrap(e);
		}
	}

	@SneakyThrows
	public void writeRecordInt(long l) {
		try {
			// Only the low 32 bits of the value are stored, as a big-endian int.
			file.writeInt((int) l);
		} catch (IOException e) {
			throw CommitWalkException.wrap(e);
		}
	}

	private void trimTrailingEmpty() throws CommitWalkException {
		if (file == null) return;
		if (recordCount == 0) return;
		// Each check jumps past the leading int of the last counted record straight to its id.
		seekRecordField(recordCount - 1);
		GitObjectId sha = readSha();
		// The recordCount > 1 condition keeps at least one record counted even if every id
		// matches.
		while (sha.equals(GitObjectId.zeroRef()) && recordCount > 1) {
			recordCount--;
			seekRecordField(recordCount - 1);
			sha = readSha();
		}
	}

	@Nullable
	@SneakyThrows
	private RandomAccessFile openFile(File file, boolean readOnly) {
		try {
			if (readOnly && !file.exists()) {
				return null;
			}
			return readOnly ? SVNFileUtil.openRAFileForReading(file) : SVNFileUtil.openRAFileForWriting(file, false);
		} catch (SVNException e) {
			throw CommitWalkException.wrap(e);
		}
	}

}
