/*
 * Builds a text format for a repository file from Git settings: the encoding comes from the
 * repository config, and the line separator from attributes and config. open combines
 * detectSeparators and getEncodingName into a CharsetTextFormat and wraps it, and reading and
 * writing go to that wrapped format. resolveLineSeparators holds the precedence rules, and
 * FilePreviewContent reaches them through detectSeparators.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import com.miratra.q.io.IoUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitTextFormat implements FileTextFormat, LocalContent {

  private static final JdkLogger log = LoggerFactory.getLogger("norterex.text.support");
  /**
   * Fallback encoding name, used whenever no encoding can be read from the config.
   */
  private static final String unknownLabel = Settings.DEFAULT_ENCODING;

  @NotNull
  public static String getEncodingName(@NotNull DataSource dataSource, @NotNull CgGitExecutable executable) {
    final GitConfig config;
    final RootedRepository repo = dataSource.getRepository();
    try {
      config = GitConfig.open(repo.getDirectory(), executable.getConfig());
    } catch (OperationFailedException e) {
      return unknownLabel;
    }

    if (config == null) {
      return unknownLabel;
    }
    final String encoding = config.getValue(ConfigKey.ENCODING);
    if (encoding == null) {
      return unknownLabel;
    }
    return encoding;
  }

  /**
   * No failure is thrown from here: the separators fall back to DEFAULT and the charset to UTF-8.
   * The configured encoding name is kept even when UTF-8 was used instead, so getEncoding reports
   * that name.
   */
  public static GitTextFormat open(@NotNull DataSource dataSource, boolean useAttributes, CgGitExecutable executable) {
    // Line separators resolving
    com.miratra.q.io.LineSeparators lineSeparators = null;
    try {
      lineSeparators = detectSeparators(dataSource, useAttributes, executable);
    } catch (IOException e) {
      log.error(e.getMessage());
    }
    if (lineSeparators == null) {
      lineSeparators = com.miratra.q.io.LineSeparators.DEFAULT;
    }

    // Encoding resolving
    final String encodingName = getEncodingName(dataSource, executable);
    Charset charset;
    try {
      charset = IoUtils.getCharset(encodingName);
    } catch (IOException e) {
      log.error(e.getMessage());
      charset = StandardCharsets.UTF_8;
    }
    // CodingErrorAction.REPORT makes malformed or unmappable input raise an error rather than
    // being silently replaced; the line separator is the preferred one of the resolved set.
    final com.miratra.q.io.TextFormat format = new com.miratra.q.io.CharsetTextFormat(charset, com.miratra.q.io.LineSeparator.of(lineSeparators.getPreferredSeparator()), true, CodingErrorAction.REPORT);
    return new GitTextFormat(encodingName, format);
  }

  @Nullable
  public static com.miratra.q.io.LineSeparators detectSeparators(DataSource dataSource, boolean useAttributes, @NotNull CgGitExecutable executable) throws IOException {
    AttributeNode attributes = null;

    if (useAttributes) {
      try {
        attributes = AttributeNode.fromPathAndRef(dataSource.getRepository().getDirectory(), dataSource.getPath());
      } catch (OperationFailedException e) {
        log.warn(e.getMessage());
      }
    }

    GitConfig config;
    final RootedRepository repo = dataSource.getRepository();
    try {
      config = GitConfig.open(repo.getDirectory(), executable.getConfig());
    } catch (OperationFailedException e) {
      config = null;
    }

    return GitTextFormat.resolveLineSeparators(dataSource.getPath(), DataSource.getFile(dataSource), attributes, config);
  }

  @Nullable
  public static com.miratra.q.io.LineSeparators resolveLineSeparators(@NotNull RepoPath filePath, @NotNull Path localFilePath, @Nullable AttributeNode attributes, @Nullable GitConfig config)
      throws IOException {
    log.debug("determine line separators for " + localFilePath + " (" + filePath + ")");
    com.miratra.q.io.LineSeparators attrLineSeparators = null;
    if (attributes != null) {
      final String eolAttrValue = attributes.readEol(filePath);
      log.debug(" ... eol = " + eolAttrValue);
      if ("lf".equals(eolAttrValue)) {
        return com.miratra.q.io.LineSeparators.LF;
      }
      if ("crlf".equals(eolAttrValue)) {
        return com.miratra.q.io.LineSeparators.CRLF;
      }
      final TriState textAttrValue = (TriState) attributes.readText(filePath).first;
      log.debug(" ... text = " + textAttrValue);
      if (textAttrValue != null) {
        if (textAttrValue == TriState.FALSE) {
          return null;
        }
        if (config != null) {
          final String autoCrlfValue = config.getEol();
          if ("lf".equals(autoCrlfValue)) {
            attrLineSeparators = com.miratra.q.io.LineSeparators.LF;
          } else if ("crlf".equals(autoCrlfValue)) {
            attrLineSeparators = com.miratra.q.io.LineSeparators.CRLF;
          } else {
            attrLineSeparators = com.miratra.q.io.LineSeparators.DEFAULT;
          }
        } else {
          attrLineSeparators = com.miratra.q.io.LineSeparators.DEFAULT;
        }
      }
      log.debug(" ... attributes lineSeparators = " + attrLineSeparators);
    }

    // Without a config the attribute result stands, and it is null when no text attribute was
    // found.
    if (config == null) {
      log.debug(" ... config = null");
      return attrLineSeparators;
    }

    final AutoCrlfMode autoCrlfValue = config.getAutoCrlf();
    log.debug(" ... autoCrlf = " + autoCrlfValue);

    if (autoCrlfValue == AutoCrlfMode.TRUE) {
      return com.miratra.q.io.LineSeparators.CRLF;
    }

    if (autoCrlfValue == AutoCrlfMode.INPUT) {
      LineSeparatorsResolver lineSeparatorsResolver;
      try {

        // The local file is decoded as UTF-8 only to scan its line endings.
        lineSeparatorsResolver = LineSeparatorsResolver.read(
          com.miratra.q.io.ContentSources.readFile(localFilePath),
          inputStream -> new InputStreamReader(inputStream, StandardCharsets.UTF_8),
          null,
          null,
          ProgressMonitor.NONE
        );
      } catch (MissingCredentialsException e) {
        // Rethrown wrapped, since the method declares only IOException.
        throw new WrappedException(e);
      }

      final com.miratra.q.io.LineSeparators inputSeparators = lineSeparatorsResolver.getLineSeparators();
      log.debug(" ... input = " + inputSeparators);
      return inputSeparators;
    }

    log.debug(" ... final lineSeparators = " + attrLineSeparators);
    return attrLineSeparators;
  }

  private final com.miratra.q.io.TextFormat delegate;
  /**
   * Encoding name the format was built for, served by both getContent and getEncoding.
   */
  private final String content;

  /**
   * When set, it replaces the delegate's line separator in getCharsetOverride; setting it to null
   * restores the delegate's.
   */
  @Nullable
  private com.miratra.q.io.LineSeparator charsetOverride;

  private GitTextFormat(@NotNull String content, @NotNull com.miratra.q.io.TextFormat delegate) {
    this.content = content;
    this.delegate = delegate;
  }

  @Override
  @NotNull
  public Reader createReader(@NotNull InputStream inputStream) {
    return delegate.createReader(inputStream);
  }

  @Override
  @NotNull
  public Writer createWriter(@NotNull OutputStream outputStream) throws IOException {
    return delegate.createWriter(outputStream);
  }

  @Override
  public com.miratra.q.io.LineSeparator getCharsetOverride() {
    return charsetOverride != null ? charsetOverride : delegate.getLineSeparator();
  }

  @Override
  @NotNull
  public String getContent() {
    return content;
  }

  /** As the content of a local file: the name of its encoding. */
  @Override
  @NotNull
  public String getEncoding() {
    return getContent();
  }

  public void setCharsetOverride(@Nullable com.miratra.q.io.LineSeparator charsetOverride) {
    this.charsetOverride = charsetOverride;
  }
}
