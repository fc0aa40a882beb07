/*
 * Immutable result of PreviewSource.createStreams: the left and right content factories, whether
 * each side loads blocks, and flags that steer FilePreviewContent's end-of-line summary and
 * whether Git line separators replace the detected ones.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class PreviewStreams {

  /**
   * Either factory may be null; load returns no preview only when both are.
   */
  @Nullable
  public final ContentFactory leftFactory;
  @Nullable
  public final ContentFactory rightFactory;

  public final boolean leftBlocks;
  public final boolean rightBlocks;

  public final boolean showEolWhenSame;
  public final boolean useGitLineSeparators;

  public PreviewStreams(@Nullable ContentFactory leftFactory, @Nullable ContentFactory rightFactory, boolean leftBlocks, boolean rightBlocks, boolean showEolWhenSame, boolean useGitLineSeparators) {
    this.leftFactory = leftFactory;
    this.rightFactory = rightFactory;
    this.leftBlocks = leftBlocks;
    this.rightBlocks = rightBlocks;
    this.showEolWhenSame = showEolWhenSame;
    this.useGitLineSeparators = useGitLineSeparators;
  }
}
