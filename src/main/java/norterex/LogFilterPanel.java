/*
 * A toolbar strip that either shows checkboxes choosing which commit fields a log filter searches,
 * or, when the selected row's search state carries an incomplete-search message, shows that
 * message with a Rerun Thoroughly button. updateSelection stores the row's LogSearchState and
 * calls refreshModel. applyEnabled builds the label and syncs the checkboxes from the query's
 * filters, setting showingMessage, which refresh reads to choose the layout. A checkbox click
 * writes to the filter model's options and calls controller.update(). The Reveal button is enabled
 * only while the graph has a selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.miratra.common.gui.theme.ThemeStyles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogFilterPanel extends ToolbarItem {

  /**
   * Null when no revision or no search state is selected; applyEnabled then returns false.
   */
  @Nullable
  private LogSearchState selectionState;
  /**
   * Raw list that only ever receives ToggleEntry objects, in creation order; the loops below rely
   * on that when they cast it.
   */
  private final List toggles = new ArrayList<>();
  private StyledText messageText;

  final FilterRequest controller;
  @NotNull
  final LogFilterModel filterModel;
  private Button rerunButton;
  private Button revealButton;
  private Button resetButton;
  /**
   * Written by applyEnabled and read by refresh: true while the incomplete-search message replaces
   * the checkboxes.
   */
  private boolean showingMessage;

  public LogFilterPanel(@NotNull FilterRequest controller, @NotNull LogFilterModel filterModel, @NotNull GraphController graphController) {
    super();
    this.controller = controller;
    this.filterModel = filterModel;
    // The listener can fire before createControls has run, so a null revealButton is skipped.
    graphController.addChangeListener(() -> {
      if (revealButton == null) {
        return;
      }
      revealButton.setEnabled(graphController.getSelection() != null);
    });
  }

  @Override
  protected void createControls(@NotNull Composite comp) {

    toggles.add(createToggle("author", "Author", null, comp));
    toggles.add(createToggle("committer", "Committer", null, comp));
    toggles.add(createToggle("message", "Message", null, comp));
    toggles.add(createToggle("ref", "Refs", "Branches and Tags", comp));
    toggles.add(createToggle("id", "ID", null, comp));
    toggles.add(createToggle("file", "Name*", "File Name (expensive)", comp));
    toggles.add(createToggle("content", "Content*", "File Content (very expensive)", comp));

    messageText = Widgets.createStyledText(comp, SWT.SINGLE | SWT.READ_ONLY);
    messageText.setBackground(comp.getBackground());
    ThemeStyles.apply("inherit", messageText);

    rerunButton = createButton(new RerunThoroughlyAction(this, "Rerun Thoroughly"));
    revealButton = createButton(new RevealAction(this, "Reveal"));
    resetButton = createButton(new ResetAction(this, "Reset"));
  }

  @Override
  protected boolean applyEnabled(boolean enabled) {
    // All three buttons exist only after createControls, so before that the item reports false.
    if (rerunButton != null && revealButton != null && resetButton != null) {
      if (selectionState == null) {
        return false;
      }

      // A non-null message means the search was incomplete; it is parsed as markup rather than
      // appended as plain text.
      final String incompleteMessage = selectionState.getIncompleteMessage();
      final StyledTextBuilder labelModel = new StyledTextBuilder();
      if (incompleteMessage != null) {
        StyledTextBuilder.parseMarkup(incompleteMessage, labelModel);
        showingMessage = true;
      } else {
        labelModel.append(Messages.get("Match"));
        showingMessage = false;
        final Map filters = selectionState.getQuery().getFilters();
        for (ToggleEntry toggle : (List<ToggleEntry>) toggles) {
          // The query's filter map is expected to hold a Boolean under every toggle name, keyed by
          // the same strings passed to createToggle.
          toggle.checkBox.setSelection(Assertions.notNull((Boolean) filters.get(toggle.name)));
        }
      }

      labelModel.applyTo(messageText);
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected Point computeSize() {
    final Point messageSize = measure(messageText, true);
    final Point rerunButtonSize = measureButton(rerunButton);
    final Point revealButtonSize = measureButton(revealButton);
    final Point resetButtonSize = measureButton(resetButton);
    // Widths add up and the height is the tallest part: a 200x18 message and three 60x24 buttons
    // give 380x24.
    return new Point(messageSize.x + rerunButtonSize.x + revealButtonSize.x + resetButtonSize.x, MathUtils.max(new int[]{messageSize.y, rerunButtonSize.y, revealButtonSize.y, resetButtonSize.y}));
  }

  @Override
  protected void refresh() {
    // Reset and Reveal are placed first in both modes, before the mode-dependent controls.
    placeButtonRight(resetButton);
    placeButtonRight(revealButton);

    if (showingMessage) {
      for (ToggleEntry toggle : (List<ToggleEntry>) toggles) {
        toggle.checkBox.setVisible(false);
      }
      rerunButton.setVisible(true);
      placeButtonRight(rerunButton);
      placeControl(messageText, true);
    } else {
      rerunButton.setVisible(false);
      placeControl(messageText, true);

      for (ToggleEntry toggle : (List<ToggleEntry>) toggles) {
        toggle.checkBox.setVisible(true);
        placeControl(toggle.checkBox, false);
      }
    }
  }

  public void updateSelection(@Nullable FileRevision selectedRevision) {
    final LogSearchState newState = selectedRevision != null ? selectedRevision.getSelectionState() : null;
    // Objects.equals also treats two nulls as equal, so reselecting a row with the same state, or
    // staying unselected, skips refreshModel.
    if (Objects.equals(newState, selectionState)) {
      return;
    }

    selectionState = newState;
    refreshModel();
  }

  @NotNull
  private ToggleEntry createToggle(@NotNull String type, @NotNull String text, @Nullable String haunt, @NotNull Composite comp) {
    final Button button = Widgets.createCheckButton(true, comp);
    button.setText(text);
    if (haunt != null) {
      TooltipSupport.ensureInstalled();
      new Tooltip(button).setText(haunt);
    }
    button.addListener(SWT.Selection, event -> {
      // Stores the new checkbox state under the type key, then controller.update() so the log is
      // filtered again.
      filterModel.getOptions().setEnabled(type, button.getSelection());
      controller.update();
    });
    return new ToggleEntry(type, button);
  }
}
