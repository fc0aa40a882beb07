/*
 * Declares the content conversion contract: converting a file stream for an svn path with filters
 * and an eol style, which may give null, and opening a filtered stream over bytes.
 */
package norterex;

import java.io.InputStream;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ContentConverter {
  @Nullable
  ConversionResult convertStream(@NotNull String svnPath, @NotNull List filters, @NotNull InputStream contentStream, @NotNull String eolStyle, long size);

  InputStream openFilteredStream(String svnPath, List filters, @NotNull byte[] content);
}
