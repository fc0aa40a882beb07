/*
 * A banner shown when the selected revision's rename info reports a disjoint history, followed
 * renames, or rename candidates that were not followed. updateFlags derives three booleans and,
 * only when one of them changes, stores them and calls refreshModel. applyEnabled then builds a
 * one-line summary with emphasized phrases for the text field and a markup tooltip on the info
 * icon, returning false when no flag is set. computeSize and refresh lay out the text and the icon
 * side by side.
 */
package norterex;

import com.miratra.common.gui.theme.ThemeStyles;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

final class LogWarningBanner extends ToolbarItem {

  /**
   * Cached from the last updateFlags; all start false, so the banner stays off until a revision
   * with matching rename info arrives.
   */
  private boolean hasDisjointHistory;
  private boolean hasFollowedRenames;
  private boolean hasRenameCandidates;

  private StyledText messageText;
  private Label iconLabel;
  private Tooltip messageRenderer;

  public LogWarningBanner() {}

  @Override
  protected void createControls(@NotNull Composite parent) {
    ThemeStyles.apply("banner", parent);

    messageText = Widgets.createStyledText(parent, SWT.SINGLE | SWT.READ_ONLY);
    messageText.setBackground(parent.getBackground());

    ThemeStyles.apply("inherit", messageText);

    iconLabel = Widgets.createLabel(Images.getInfo(), parent);
    messageRenderer = new Tooltip(iconLabel);

    ThemeStyles.apply("inherit", iconLabel);
  }

  @Override
  protected boolean applyEnabled(boolean enabled) {
    if (hasDisjointHistory || hasFollowedRenames || hasRenameCandidates) {
      final StyledTextBuilder styles = new StyledTextBuilder();
      // A single space is inserted only between sentences: disjoint plus candidates gives "File
      // has a disjoint history. Upwards rename candidates are present."
      boolean needsSpace = false;
      StringBuilder tooltip = new StringBuilder();
      if (hasDisjointHistory) {
        styles.append(needsSpace ? " " : "");
        styles.append("File has a ");
        styles.appendEmphasized("disjoint history");
        styles.append(".");
        tooltip.append(needsSpace ? " " : "");
        tooltip.append("*Disjoint History*: When starting the Log from the selected roots (*Branches* view), there is not a single, connected history. This may mean that the repository contains two unrelated files with the same name and you are now seeing the history of both files.");
        needsSpace = true;
      }
      if (hasFollowedRenames) {
        styles.append(needsSpace ? " " : "");
        styles.append("Renames have been ");
        styles.appendEmphasized("followed upwards");
        styles.append(".");
        tooltip.append(needsSpace ? " " : "");
        tooltip.append("*Renames followed upwards*: For at least one of the log root commits, the file was renamed. In this case, NorteRex will iterate over the Log again looking for the renamed path, too.");
        needsSpace = true;
      }
      if (hasRenameCandidates) {
        styles.append(needsSpace ? " " : "");
        styles.appendEmphasized("Upwards rename candidates");
        styles.append(" are present.");
        tooltip.append(needsSpace ? " " : "");
        // needsSpace is not set here since no sentence follows.
        tooltip.append("*Upwards Rename Candidates*: For at least one of the log root commits, the file was renamed, but the renamed path was not followed. Hence, the Log you are seeing may not be complete.");
      }
      styles.applyTo(messageText);

      final StyledTextBuilder tooltipHtml = new StyledTextBuilder();
      // The tooltip uses *...* markup that is parsed here, whereas the banner text gets its
      // emphasis through appendEmphasized.
      StyledTextBuilder.parseMarkup(tooltip.toString(), tooltipHtml);
      messageRenderer.setContent(tooltipHtml);
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected Point computeSize() {
    final Point textSize = measure(messageText, true);
    final Point iconSize = measure(iconLabel, false);
    // A 300x18 text and a 16x16 icon give 316x18.
    return new Point(textSize.x + iconSize.x, Math.max(textSize.y, iconSize.y));
  }

  @Override
  protected void refresh() {
    placeControl(messageText, true);
    placeControl(iconLabel, false);
  }

  public void updateFlags(@Nullable FileRevision selectedRevision) {
    final LogRenameInfo renameInfo = selectedRevision != null ? selectedRevision.getRenameInfo() : null;
    final boolean disjoint = renameInfo != null && renameInfo.hasDisjointHistory();
    final boolean followed = renameInfo != null && renameInfo.hasFollowedRenames();
    // Candidates count only when the list is non-empty; a null revision or missing rename info
    // clears all three flags.
    final boolean candidates = renameInfo != null && renameInfo.getRenameCandidates().size() > 0;

    // Unchanged flags skip refreshModel, so moving between rows with the same flags does no
    // re-layout.
    if (disjoint != hasDisjointHistory || followed != hasFollowedRenames || candidates != hasRenameCandidates) {
      hasDisjointHistory = disjoint;
      hasFollowedRenames = followed;
      hasRenameCandidates = candidates;

      refreshModel();
    }
  }
}
