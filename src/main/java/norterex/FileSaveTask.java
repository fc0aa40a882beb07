/*
 * Task that saves an edited text document by writing it as the index entry for the data source's
 * path. writeIndex serializes the document with the given text format and line separator, then
 * writes the entry through the client environment with a silent command listener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class FileSaveTask extends ClientEnvironmentTask {

  public FileSaveTask(@NotNull DataSource dataSource, @NotNull TextDocument settings, @NotNull com.miratra.q.io.TextFormat streamFactory, @NotNull com.miratra.q.io.LineSeparator encoding, @NotNull ClientEnvironmentFactory environmentFactory, @NotNull AbstractComparePreview origin) {
    super(dataSource, settings, streamFactory, encoding, environmentFactory, origin);
  }

  @Override
  protected void writeIndex(DataSource dataSource, TextDocument settings, com.miratra.q.io.TextFormat streamFactory, com.miratra.q.io.LineSeparator characterSet,
                            @NotNull RepositoryClientEnvironment environment) throws OperationFailedException {
    final IndexSerializer serializer = new IndexSerializer(settings, streamFactory, characterSet);
    IndexEntryWriter.writeIndexEntry(dataSource.getPath(), serializer, environment, CommandListener.SILENT);
  }
}
