/*
 * Base class for a ref row in the branch tree, pairing a revision with an optional head log entry.
 * paint draws the short name, bold when the subclass reports isLocal. paintOverlay asks the
 * subclass for NodeRenderers and lets each write a section, resetting all styling before each one.
 * writeCount gives subclasses a shared way to show a change count after the label.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RefNode implements RefItem {
  private final GitRevision ref;
  private final LogEntry commit;

  protected RefNode(@NotNull GitRevision ref, @Nullable LogEntry commit) {
    this.ref = ref;
    this.commit = commit;
  }

  @Override
  public final long getTimestamp() {
    // Rows without a commit get timestamp 0.
    return this.commit != null ? this.commit.getDate().getTime() : 0L;
  }

  @Override
  public final String getKey() {
    // The key uses the full name while the label uses the short name, so two refs can share a
    // label but still differ in key.
    return this.ref.getFullName();
  }

  @Override
  public void paint(@NotNull RenderContext context, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider) {
    boolean local = this.isLocal();
    if (local) {
      renderer.setBold(true);
    }

    renderer.append(this.getLabelText());
    if (local) {
      renderer.setBold(false);
    }
  }

  protected abstract void collectRenderers(@NotNull RenderContext context, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider, List renderers);

  @Override
  @Nullable
  public EventHandler getHandler(@NotNull CompositeEventHandler w) {
    return null;
  }

  @Override
  public final void paintOverlay(@NotNull RenderContext context, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider) {
    List nodeRenderers = new ArrayList<>();
    this.collectRenderers(context, renderer, lastChangedProvider, nodeRenderers);

    for (Iterator iterator = nodeRenderers.iterator(); iterator.hasNext(); ) {
      // Styling is reset before each renderer, so one section's bold, strikeout, emphasis or style
      // never carries into the next.
      renderer.setBold(false);
      renderer.setStrikeout(false);
      renderer.setEmphasized(false);
      renderer.setStyle((Style) null);
      int cor = renderer.getLength();
      NodeRenderer nodeRenderer = (NodeRenderer) iterator.next();
      nodeRenderer.describe(this, renderer);
      // A break is added only when this section wrote text and another follows. With renderers A,
      // B and C where B writes nothing, the output is A, one break, then C.
      if (cor != renderer.getLength() && iterator.hasNext()) {
        renderer.appendLineBreaks(1);
      }
    }
  }

  @NotNull
  protected String getLabelText() {
    return this.ref.getShortName();
  }

  @NotNull
  public final GitRevision getRef() {
    return this.ref;
  }

  @Nullable
  public final LogEntry getCommit() {
    return this.commit;
  }

  protected final void writeCount(final int count, @NotNull final Renderer renderer) {
    // A count of 3 appends " 3> " in the ahead colour; 0 appends nothing.
    if (count != 0) {
      renderer.appendStyled(" " + count + "> ", ThemeColors.ahead);
    }
  }
}
