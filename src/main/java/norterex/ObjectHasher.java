/*
 * Hashes working-tree content as a blob. readAndConsume chooses one of three ways to deliver the
 * content to a StreamConsumer: streamed raw, streamed through ConvertingContentReader, or buffered
 * and then EOL-converted and keyword-collapsed. hashSource plugs hashContent in as that consumer.
 * hashContent digests a header and the content using one MessageDigest and one byte buffer held by
 * the instance, so concurrent calls on one instance would mix digest state. Cancellation reported
 * by the ProgressReporter surfaces as a GitException.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes Git blob ids of file contents after EOL conversion and keyword collapsing.
 */
class ObjectHasher {
  private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.status.index");

  private static final byte[] BLOB_HEADER = GitRepository.getBlobTypeString();
  /**
   * ASCII digit bytes indexed by value, used to write the decimal size into the blob header.
   */
  private static final byte[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

  private final MessageDigest digest;
  /**
   * Scratch space shared by the whole hash: it first holds the size digits at its tail, then each
   * chunk of content that hashContent reads.
   */
  private final byte[] buffer;
  /**
   * Decides whether EOLs are converted when the source reports no EOL mode (null).
   */
  private final boolean convertEol;
  private final GitRepository converter;

  public ObjectHasher(GitRepository converter, boolean convertEol) {
    this.converter = converter;
    digest = GitRepository.newMessageDigest();
    buffer = new byte[8092];
    this.convertEol = convertEol;
  }

  public boolean isConvertEol() {
    return convertEol;
  }

  @Nullable
  public CommitId hashSource(@NotNull ContentSource contentSource, @NotNull CommitId idAtHead,
                             @NotNull final ProgressReporter progress, @Nullable JdkLogger logger)
      throws IOException, OperationFailedException {
    // hashContent is the consumer, so the id covers the converted bytes and their converted
    // length.
    return (CommitId)readAndConsume(contentSource, idAtHead, progress, (input, len) -> hashContent(input, len, progress), logger);
  }

  @Nullable
  public CommitId hashStream(@NotNull ContentReader reader, @NotNull final ProgressReporter progress)
      throws IOException, OperationFailedException {
    // The reader's size is the declared length. If fewer or more bytes are actually read,
    // hashContent returns null.
    final long size = reader.getSize();
    return (CommitId)reader.read((input) -> hashContent(input, size, progress));
  }

  /**
   * Reads the content of the given source, converts EOLs and collapses $Id$ keywords where
   * needed, and passes the result to the consumer. Large files without filter are streamed.
   * Returns null if no reader can be created for the source.
   */
  @Nullable
  Object readAndConsume(@NotNull ContentSource contentSource, @Nullable CommitId idAtHead,
                        @NotNull final ProgressReporter progress, @NotNull StreamConsumer streamProcessor,
                        @Nullable JdkLogger logger) throws IOException, OperationFailedException {

    final TriState eolMode = contentSource.getEolMode();
    boolean needFilter = contentSource.isFiltered();

    ContentReader reader = contentSource.createReader(logger);

    if (reader == null) {
      LOG.debug("No more reader for " + contentSource);
      return null;
    }

    // Raw streaming case: no filter, and either mode FALSE or no mode with convertEol off. AUTO
    // and TRUE always continue to the conversion checks.
    if ((eolMode == null && !convertEol || eolMode == TriState.FALSE) && !needFilter) {
      final long size = reader.getSize();
      return reader.read((input) -> streamProcessor.consume(input, size));
    }

    final boolean forceEol = eolMode == TriState.TRUE;
    final long size = reader.getSize();
    // Unfiltered files above 64 KiB are streamed instead of buffered. Filtered files are always
    // buffered, whatever their size, because keyword collapsing works on a byte array.
    if (size > 65536L && !needFilter) {
      ContentReader bigReader;
      // Unless EOL conversion is forced, binary content, or a HEAD version that already contains
      // CR, is streamed unconverted. The reader is read once here for binary detection and again
      // below for the content.
      if (!forceEol && (isBinaryStream(reader) || idAtHead != null && containsCr(idAtHead, progress))) {
        bigReader = reader;
      }
      else {
        bigReader = new ConvertingContentReader(reader);
      }
      // The size is taken from the reader actually used, since conversion can change the length.
      final long bigSize = bigReader.getSize();
      return bigReader.read((input) -> streamProcessor.consume(input, bigSize));
    }

    // The whole file is loaded into memory, with size cast to int as the expected length.
    ByteBuffer buffer = (ByteBuffer)reader.read((input) -> GitRepository.readWholeStream(input, (int)size));

    byte[] bytes = buffer.array();
    int length = buffer.limit();

    // Same decision as for big files: convert when forced, or when the content is text and the
    // HEAD version has no CR. A null idAtHead skips the HEAD check.
    if (forceEol || !GitRepository.isBinary(bytes, length) && (idAtHead == null || !containsCr(idAtHead, progress))) {
      ByteBuffer result = wrapBuffer(bytes, length);
      bytes = result.array();
      length = result.limit();
    }

    // Collapsing runs after EOL conversion, on the converted bytes and length.
    if (needFilter) {
      bytes = collapseIdKeywords(bytes, length);
      length = bytes.length;
    }

    // The consumer gets the final length, not the on-disk size.
    return streamProcessor.consume(new ByteArrayInputStream(bytes, 0, length), length);
  }

  @Nullable
  public CommitId hashContent(InputStream input, long size, ProgressReporter progress) throws IOException, GitException {
    // The digest and buffer are reused across calls, so reset clears any state left by an earlier
    // or aborted hash.
    digest.reset();
    digest.update(BLOB_HEADER);
    digest.update((byte)' ');

    // Digits are written backwards into the buffer's tail. For example, size 305 stores '5' at
    // 8091, '0' at 8090 and '3' at 8089, and then bytes 8089 to 8091 are digested as "305".
    long value = size;
    // Zero produces no digits from the loop below, so it is written as '0' explicitly.
    if (value == 0L) {
      digest.update((byte)'0');
    } else {
      int end = buffer.length;
      int i = end;

      do {
        try {
          buffer[--i] = DIGITS[(int)(value % 10L)];
        }
        catch (ArrayIndexOutOfBoundsException ignore) {
          throw new DetailedException(size + " " + value + " " + i);
        }

        value /= 10;
      }
      while (value > 0);

      digest.update(buffer, i, end - i);
    }

    digest.update((byte)'\0');
    // value is reused here as the count of content bytes read.
    value = 0L;

    do {
      int n = input.read(buffer);
      // At end of stream the id is returned only when the byte count matches the declared size;
      // for example, size 10 with 8 bytes read gives null.
      if (n <= 0) {
        if (value != size) {
          return null;
        }

        return ShaUtils.fromRawBytes(digest.digest());
      }

      digest.update(buffer, 0, n);
      value += n;
    }
    while (!progress.isCancelled());

    // Reached only when cancellation is seen after a chunk, so cancellation becomes an exception
    // rather than a null id.
    throw new GitException();
  }

  private boolean isBinaryStream(@NotNull ContentReader reader) throws IOException, OperationFailedException {
    // Binary detection uses up one read of the reader; readAndConsume then reads it again.
    return (Boolean)reader.read((input) -> GitRepository.isBinary(input));
  }

  /**
   * Feeds the buffered bytes through WrappedInputStream and reads the converted stream back into
   * one buffer.
   */
  private ByteBuffer wrapBuffer(byte[] bytes, int length) throws IOException {
    InputStream stream = new ByteArrayInputStream(bytes);
    stream = wrapInput(stream);
    return GitRepository.readWholeStream(stream, length);
  }

  /**
   * Shortens "$Id:...$" on one line to "$Id$". The closing '$' is searched through bytes.length,
   * not length, and without a closing '$' on the same line the text is kept.
   */
  private byte[] collapseIdKeywords(byte[] bytes, int length) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    int i = 0;
    while (i < length) {
      stream.write(bytes[i]);
      // Matches when the current byte completes "$Id" and the next byte is ':'. For example, "$Id:
      // x $" writes "$Id", then jumps to the closing '$' and writes it, giving "$Id$".
      if (i >= 2 && bytes[i - 2] == '$' && bytes[i - 1] == 'I' && bytes[i] == 'd' && i + 1 < length && bytes[i + 1] == ':') {
        int j = i;

        while (j < bytes.length && bytes[j] != '$' && bytes[j] != '\n') {
          ++j;
        }

        if (j != bytes.length && bytes[j] == '$') {
          i = j;
          stream.write('$');
        }
      }
      ++i;
    }

    return stream.toByteArray();
  }

  private boolean containsCr(CommitId idAtHead, final ProgressReporter progress) throws GitException {
    // The HEAD blob is scanned byte by byte, stopping at the first CR.
    Boolean containsCr = (Boolean)GitRepository.readBlob(converter, idAtHead, (input) -> {
      // Cancellation is checked only once, before the scan starts.
      if (progress.isCancelled()) {
        return null;
      }

      int c = input.read();
      for(; c != -1; c = input.read()) {
        if (c == '\r') {
          return true;
        }
      }

      return false;
    });

    // null means the read was cancelled
    if (containsCr == null) {
      throw new GitException();
    }

    return containsCr;
  }

  private InputStream wrapInput(InputStream input) {
    return new WrappedInputStream(input);
  }
}
