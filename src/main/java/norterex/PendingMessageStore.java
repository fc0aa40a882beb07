/*
 * Keeps the pending commit message of one repository in memory and mirrors it to a file named
 * NORTEREX_PENDING_MESSAGE inside the LocalHgRepository.hgDir directory under the repository root,
 * so a typed message persists until a commit succeeds. restore loads the file into memory,
 * getMessage reads memory only, and saveMessage and clearMessage update memory first and then the
 * file. A null message is stored by deleting the file. Text is read and written as UTF-8.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.common.io.IoUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PendingMessageStore {
  private final RootedRepository context;
  private String message;

  public PendingMessageStore(@NotNull RootedRepository entity) {
    context = entity;
  }

  public void restore() throws OperationFailedException {
    final String lastMessage = loadFromFile();
    storeMessage(lastMessage);
  }

  @Nullable
  public String getMessage() {
    return readMessage();
  }

  public void saveMessage(@Nullable String message) throws OperationFailedException {
    // Memory is updated before the write, so after an I/O failure getMessage already returns the
    // new text while the file still holds the old one.
    storeMessage(message);
    writeToFile();
  }

  public void clearMessage() throws OperationFailedException {
    message = null;
    writeToFile();
  }

  private Path getPendingFile() {
    return RepoPath.resolveStrict(context.getRoot(), LocalHgRepository.hgDir).resolve("NORTEREX_PENDING_MESSAGE");
  }

  private String readMessage() {
    return this.message;
  }

  private void storeMessage(@Nullable String message) {
    this.message = message;
  }

  private String loadFromFile() throws OperationFailedException {
    final Path resolve = getPendingFile();
    // A file that is absent or unreadable means there is no pending message, not an error.
    if (!resolve.toFile().canRead()) {
      return null;
    }

    try {
      ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
      try(InputStream stream = Files.newInputStream(resolve)) {
        IoUtils.copy(stream, bufferStream);
      }

      return new String(bufferStream.toByteArray(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new OperationFailedException(e);
    }
  }

  private void writeToFile() throws OperationFailedException {
    try {
      final Path resolve = getPendingFile();
      if (message == null) {
        Files.deleteIfExists(resolve);
        return;
      }

      try (OutputStream stream = Files.newOutputStream(resolve)) {
        stream.write(message.getBytes(StandardCharsets.UTF_8));
      }
    } catch (IOException e) {
      throw new OperationFailedException(e);
    }
  }
}
