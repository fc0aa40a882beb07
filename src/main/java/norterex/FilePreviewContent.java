/*
 * Loads a two-sided text comparison for one repository path and keeps the formats, line separators
 * and summaries derived while loading. load opens a client environment, asks the PreviewSource for
 * left and right content factories, resolves text formats and Git line-separator rules, and builds
 * a TextComparison. It also records an end-of-line summary and a file-mode summary, which
 * appendSummary renders later. The getters and appendSummary read fields that only load sets, so
 * they reflect the latest load and hold null before the first one.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FilePreviewContent implements DiffProvider {

  private static final JdkLogger log = LoggerFactory.getLogger("norterex.preview");

  @NotNull
  private final ClientEnvironmentFactory environmentFactory;
  @NotNull
  private final TextFormatResolver streamProvider;

  @NotNull
  private final PreviewSource source;
  private final PreviewSettings settings;

  /**
   * Set by load and exposed through the getters; each holds null until a load reaches that point.
   */
  private com.miratra.q.io.TextFormat leftStream;
  private com.miratra.q.io.TextFormat rightStream;
  private com.miratra.q.io.LineSeparator leftEncoding;
  private com.miratra.q.io.LineSeparator rightEncoding;

  @Nullable
  private String eolSummary;
  @Nullable
  private String modeSummary;

  public FilePreviewContent(@NotNull PreviewSource source, @NotNull ClientEnvironmentFactory environmentFactory, @NotNull TextFormatResolver streamProvider, @Nullable PreviewSettings settings) {
    this.source = source;
    this.environmentFactory = environmentFactory;
    this.streamProvider = streamProvider;
    this.settings = settings;
  }

  @Override
  public RepoPath getRoot() {
    return source.getPath();
  }

  @Nullable
  @Override
  public PreviewPair load(boolean fastPreview, ProgressMonitor monitor) throws IOException, MissingCredentialsException {
    final RepoPath repoPath = source.getPath();
    log.debug("creating lines for " + repoPath);

    final RootedRepository repository = source.getRepository();
    try {
      // The environment is closed on every exit from this block, including the early null returns.
      try (RepositoryClientEnvironment environment = environmentFactory.createClientEnvironment(repository)) {
        final GitObjectModes config = environment.getRepositoryAccess(Integer.valueOf(2));
        final PreviewStreams streams = source.createStreams(config);
        if (streams == null) {
          log.debug("  ... streams == null");
          return null;
        }

        final ContentFactory leftFactory = streams.leftFactory;
        final ContentFactory rightFactory = streams.rightFactory;
        if (leftFactory == null && rightFactory == null) {
          log.debug("  ... factories == null");
          return null;
        }

        final DataSourceImpl dataSource = new DataSourceImpl(repository, repoPath);
        leftStream = streamProvider.getTextFormat(dataSource, false);
        rightStream = streamProvider.getTextFormat(dataSource, false);

        final PreviewSettings attrsSettings = fastPreview ? null : settings;

        final com.miratra.q.io.LineSeparators gitLineSeparators = detectGitLineSeparators(environment);
        log.debug("  ... gitLineSeparators = " + gitLineSeparators);

        // Git's separators are passed as a replacement only when the source asks for it; otherwise
        // null goes to the comparison.
        final com.miratra.q.io.LineSeparators replacement = streams.useGitLineSeparators ? gitLineSeparators : null;
        final TextComparison comparison =
            TextComparison.create(leftStream, rightStream, ContentFactory.toSource(leftFactory), ContentFactory.toSource(rightFactory), replacement, null, attrsSettings, !fastPreview, monitor);
        final ComparisonSide leftArgs = comparison.getLeft();
        final ComparisonSide rightArgs = comparison.getRight();

        final com.miratra.q.io.LineSeparators leftSeparators = leftArgs.getLineSeparators();
        final com.miratra.q.io.LineSeparators rightSeparators = rightArgs.getLineSeparators();

        log.debug("  ... leftLineSeparators = " + leftSeparators);
        log.debug("  ... rightLineSeparators = " + rightSeparators);
        log.debug("  ... useGitLineSeparators = " + streams.useGitLineSeparators);

        // The EOL summary is built only when the right side loads blocks and neither side is
        // binary; otherwise a summary left from an earlier load is cleared.
        if (streams.rightBlocks && !leftArgs.isBinary() && !rightArgs.isBinary()) {
          eolSummary = describeEolMismatch(leftSeparators, rightSeparators, replacement, streams.showEolWhenSame);
        } else {
          eolSummary = null;
        }

        modeSummary = describeModeMismatch(dataSource, leftFactory, rightFactory, environment, config);

        leftEncoding = leftSeparators.getLineSeparator();
        rightEncoding = rightSeparators.getLineSeparator();

        // Blocks need a line separator on both sides; a null on either side turns blocks off for
        // both.
        final boolean loadBlocks = !fastPreview && leftEncoding != null && rightEncoding != null;
        final BlockMode leftMode = loadBlocks && streams.leftBlocks ? BlockMode.BLOCKS : BlockMode.NONE;
        final BlockMode rightMode = loadBlocks && streams.rightBlocks ? BlockMode.BLOCKS : BlockMode.NONE;

        // MIXED separators on either side attach the not-editable message to the returned pair.
        final String message = leftSeparators == com.miratra.q.io.LineSeparators.MIXED || rightSeparators == com.miratra.q.io.LineSeparators.MIXED
            ? "Not editable because of mixed line-endings." : null;

        return new PreviewPair(comparison, leftMode, rightMode, message);
      }
    } catch (GitException e) {
      throw new MissingCredentialsException();
    } catch (OperationFailedException e) {
      log.error(e.getMessage(), e);
      throw new IOException(e.getMessage());
    }
  }

  @NotNull
  public DataSourceImpl getCacheKey() {
    return new DataSourceImpl(source.getRepository(), source.getPath());
  }

  @NotNull
  public com.miratra.q.io.TextFormat getLeftStream() {
    return leftStream;
  }

  @NotNull
  public com.miratra.q.io.TextFormat getRightStream() {
    return rightStream;
  }

  @Nullable
  public com.miratra.q.io.LineSeparator getLeftEncoding() {
    return leftEncoding;
  }

  @Nullable
  public com.miratra.q.io.LineSeparator getRightEncoding() {
    return rightEncoding;
  }

  /**
   * Example: with both summaries set it appends " (EOL: <eol>, Mode: <mode>)", with only the mode
   * " (Mode: <mode>)", and with neither it appends nothing.
   */
  public void appendSummary(StringBuilder builder) {
    if (eolSummary == null && modeSummary == null) {
      return;
    }

    builder.append(" (");

    if (eolSummary != null) {
      builder.append("EOL: ");
      builder.append(eolSummary);
    }
    if (modeSummary != null) {
      if (eolSummary != null) {
        builder.append(", ");
      }
      builder.append("Mode: ");
      builder.append(modeSummary);
    }
    builder.append(")");
  }

  @NotNull
  public PreviewSource getSource() {
    return source;
  }

  @Nullable
  private com.miratra.q.io.LineSeparators detectGitLineSeparators(RepositoryClientEnvironment environment) {
    try {
      return GitTextFormat.detectSeparators(getCacheKey(), true, environment.getGitExecutableHolder());
    } catch (IOException e) {
      log.error(e.getMessage());
      return null;
    }
  }

  @Nullable
  private static String describeEolMismatch(
      com.miratra.q.io.LineSeparators leftSeparators,
      com.miratra.q.io.LineSeparators rightSeparators,
      @Nullable com.miratra.q.io.LineSeparators replacementSeparators,
      boolean showEolWhenSame) {
    final StringBuilder builder = new StringBuilder();

    if (replacementSeparators != null) {
      if (rightSeparators != replacementSeparators) {
        builder.append(rightSeparators);
        builder.append(" - expected ");
        builder.append(replacementSeparators);
      } else {
        if (showEolWhenSame) {
          builder.append(rightSeparators);
        }
      }

    } else if (leftSeparators == com.miratra.q.io.LineSeparators.NONE || leftSeparators == rightSeparators) {
      if (showEolWhenSame) {
        builder.append(rightSeparators);
      }
    } else {
      builder.append(leftSeparators);
      builder.append(" vs. ");
      builder.append(rightSeparators);
    }

    return StringHelpers.trimToNull(builder.toString());
  }

  @Nullable
  private static String describeModeMismatch(@NotNull DataSource dataSource,
                                             @Nullable ContentFactory left,
                                             @Nullable ContentFactory right,
                                             @NotNull RepositoryClientEnvironment environment,
                                             GitObjectModes config) throws IOException {
    try {
      final GitFileMode leftMode = left != null ? detectFileMode(dataSource.getPath(), left, environment, config) : null;
      final GitFileMode rightMode = right != null ? detectFileMode(dataSource.getPath(), right, environment, config) : null;
      if (leftMode == null || rightMode == null || leftMode == rightMode) {
        return rightMode == GitFileMode.EXECUTABLE_FILE ? describeFileMode(rightMode) : null;
      }

      return describeFileMode(rightMode) + " - expected " + describeFileMode(leftMode);
    } catch (OperationFailedException e) {
      throw new IOException(e);
    }
  }

  /**
   * Any unlisted mode, null included, maps to "?".
   */
  private static String describeFileMode(GitFileMode mode) {
    if (mode == GitFileMode.EXECUTABLE_FILE) {
      return "Executable";
    }
    if (mode == GitFileMode.REGULAR_FILE) {
      return "Regular";
    }
    if (mode == GitFileMode.TREE) {
      return "Directory";
    }
    if (mode == GitFileMode.GITLINK) {
      return "Gitlink";
    }
    return "?";
  }

  @Nullable
  private static GitFileMode detectFileMode(RepoPath repoPath, ContentFactory factory, RepositoryClientEnvironment environment, GitObjectModes config)
      throws OperationFailedException {
    if (factory instanceof ObjectContentFactory) {
      final GitFileMode mode = config.getFileMode(repoPath, ((ObjectContentFactory) factory).getObjectId());
      return mode != GitFileMode.GITLINK ? mode : GitFileMode.TREE;
    }

    final Path systemPath = RepoPath.resolveIn(environment.getRepositoryHandle().getDirectory(), repoPath);
    if (!Files.exists(systemPath)) {
      return null;
    }
    if (Files.isDirectory(systemPath)) {
      return GitFileMode.TREE;
    }
    if (Files.isExecutable(systemPath)) {
      return GitFileMode.EXECUTABLE_FILE;
    }
    return GitFileMode.REGULAR_FILE;
  }
}
