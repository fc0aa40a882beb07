/*
 * Keeps a pending merge-info record in a state file under the repository's admin directory. open
 * reads the file once into the in-memory content. getPendingChange parses that content,
 * setPendingChange merges a new change into any existing one, and clear empties it. Both of those
 * then write through save. Blank content deletes the file instead of writing it.
 */
package norterex;

import com.miratra.q.io.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PendingSvnCherryPick {

  public static PendingSvnCherryPick open(@NotNull RootedRepository repository) {
    return new PendingSvnCherryPick(repository, readContent(repository));
  }

  private final RootedRepository repository;

  private String content;

  private PendingSvnCherryPick(@NotNull RootedRepository repository, @NotNull String content) {
    this.content = content;
    this.repository = repository;
  }

  public @org.jetbrains.annotations.Nullable MergeInfo getPendingChange() {
    try {
      // A parse failure and a record without merge info both yield null.
      MergeInfo result = CherryPickInfoProvider.fromMessage(content);
      return result.getMergeInfo() != null ? result : null;
    } catch (CommitWalkException e) {
      return null;
    }
  }

  public void setPendingChange(@NotNull MergeInfo change) throws OperationFailedException {
    // Precondition: the incoming change must carry merge info.
    Assert.assertTrue(change.getMergeInfo() != null);

    MergeInfo prev = getPendingChange();
    if (prev != null) {
      try {
        // The new merge info is merged with the stored one so that earlier picks are kept. A
        // format error becomes OperationFailedException before content changes, leaving memory and
        // file as they were.
        change = MergeInfo.of(change.getMergeInfo().mergeWith(prev.getMergeInfo()));
      } catch (BindingFormatException e) {
        throw new OperationFailedException(e);
      }
    }

    // Content is replaced before save runs, so if writing fails the in-memory value already
    // differs from the file.
    content = CherryPickInfoProvider.annotateMessage(change, "");

    save();
  }

  public void clear() throws OperationFailedException {
    content = "";

    save();
  }

  private void save() throws OperationFailedException {
    try {
      Path f = getStateFile(repository);

      if (StringHelpers.isBlank(content)) {
        // Delete the file:

        Files.deleteIfExists(f);
      } else {
        // Write the file:

        try (OutputStream fos = Files.newOutputStream(f)) {
          fos.write(content.getBytes(StandardCharsets.UTF_8));
        }
      }
    } catch (IOException e) {
      throw new OperationFailedException(e);
    }
  }

  private static Path getStateFile(RootedRepository repository) {
    return LocalGitRepository.resolveAdminDir(repository.getDirectory()).resolve("NORTEREX_PENDING_SVN_CHERRY_PICK");
  }

  @NotNull
  @SneakyThrows
  private static String readContent(RootedRepository repository) {
    Path f = getStateFile(repository);

    // An absent or unreadable file counts as no pending change and reads as an empty string.
    if (!f.toFile().canRead()) {
      return "";
    }

    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      try (InputStream fis = Files.newInputStream(f)) {
        IoUtils.copy(fis, baos);
      }
      return new String(baos.toByteArray(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new OperationFailedException(e);
    }
  }
}
