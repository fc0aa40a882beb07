/*
 * Shows a banner toolbar item with state-specific buttons while the working tree is rebasing,
 * merging, cherry-picking, reverting or bisecting. setState takes the state and rebase details
 * from a file node and calls refreshModel only when they change. applyEnabled then writes the
 * banner message and returns true only when there is a state to show. refresh sets button
 * visibility and placement, and computeSize reports the space needed. createButtons must run
 * before refresh, since refresh dereferences the buttons it creates.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.common.gui.theme.ThemeStyles;
import com.miratra.common.io.MarkupFormatter;
import org.eclipse.swt.SWT;

public final class WorkingTreeStateView extends ToolbarItem {
	private StyledText bannerText;
	@Nullable
	private WorkingTreeState state;
	@Nullable
	private RebaseState stateSource;
	private Button rebaseButton;
	private Button primaryButton;
	private Button skipButton;
	private Button resetButton;

	@Override
	protected void createControls(@NotNull Composite composite) {
		if (composite == null) {
			throwNullArgument(0);
		}

		ThemeStyles.applyStyle("banner", composite);

		bannerText = Widgets.createStyledText(composite, SWT.SINGLE | SWT.READ_ONLY);
		bannerText.setBackground(composite.getBackground());
		ThemeStyles.applyStyle("inherit", bannerText);
	}

	@Override
	protected boolean applyEnabled(boolean enabled) {
		// Returns false until createButtons has run, and also while there is no state or the item
		// is disabled.
		if (rebaseButton != null && primaryButton != null && skipButton != null && resetButton != null) {
			if (state != null && enabled) {
				String text;
				if (state == WorkingTreeState.REBASING) {
					RebaseStateKind amendAction = stateSource != null ? stateSource.getAction() : null;
					CommitId amendHead = stateSource != null ? stateSource.getAmendHead() : null;
					// For a modify or split rebase, the message names the commit in short form, so
					// the amend head must then be non-null for Assertions.notNull.
					if (amendAction == RebaseStateKind.modify) {
						text = "The working tree is in *rebasing*-state for modifying commit " + CommitIdFormat.shorten(Assertions.notNull(amendHead)) + ".";
					} else if (amendAction == RebaseStateKind.split) {
						text = "The working tree is in *rebasing*-state for splitting commit " + CommitIdFormat.shorten(Assertions.notNull(amendHead)) + ".";
					} else {
						text = "The working tree is in *rebasing*-state.";
					}
				} else if (state == WorkingTreeState.MERGING) {
					text = "The working tree is in *merging*-state.";
				} else if (state == WorkingTreeState.CHERRY_PICKING) {
					text = "The working tree is in *cherry-picking*-state.";
				} else if (state == WorkingTreeState.REVERTING) {
					text = "The working tree is in *reverting*-state.";
				} else {
					// Any state outside the five handled here throws; NONE never reaches this
					// point because setState maps it to null.
					if (state != WorkingTreeState.BISECTING) {
						throw new WrappedException();
					}

					text = "The working tree is in *bisecting*-state.";
				}

				FieldFactory.setText(text, new MarkupFormatter(), bannerText);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	protected Point computeSize() {
		Point bannerSize = measure(bannerText, true);
		Point rebaseSize = measureButton(rebaseButton);
		Point primarySize = measureButton(primaryButton);
		Point skipSize = measureButton(skipButton);
		Point resetSize = measureButton(resetButton);
		// Width is the widest button row, ignoring the banner; height is the tallest of all. E.g.
		// primary 80, rebase 90, skip 60 and reset 60 give a width of max(80, 170, 200) = 200.
		return new Point(Sizes.max(primarySize.x, rebaseSize.x + primarySize.x, skipSize.x + resetSize.x + primarySize.x), Sizes.max(bannerSize.y, rebaseSize.y, primarySize.y, skipSize.y, resetSize.y));
	}

	@Override
	protected void refresh() {
		// The rebase button shows only while rebasing, and the skip and reset buttons only while
		// bisecting; the primary button is placed in every state.
		rebaseButton.setVisible(state == WorkingTreeState.REBASING);
		skipButton.setVisible(state == WorkingTreeState.BISECTING);
		resetButton.setVisible(state == WorkingTreeState.BISECTING);
		if (state == WorkingTreeState.REBASING) {
			placeButtonRight(primaryButton);
			placeButtonRight(rebaseButton);
		} else if (state == WorkingTreeState.BISECTING) {
			placeButtonRight(primaryButton);
			placeButtonRight(skipButton);
			placeButtonRight(resetButton);
		} else {
			placeButtonRight(primaryButton);
		}

		placeControl(bannerText, true);
	}

	public void createButtons(ActionMap context) {
		rebaseButton = createButton(CommandIds.rebaseContinue, context);
		primaryButton = createButton(CommandIds.branchAbort, context);
		skipButton = createButton(CommandIds.bisectGood, context);
		resetButton = createButton(CommandIds.bisectBad, context);
	}

	public void setState(@Nullable FileNode fileNode) {
		WorkingTreeState newState = fileNode != null ? fileNode.getWorkingTreeState() : null;
		// NONE counts as no state, so it behaves like a null file node.
		if (newState == WorkingTreeState.NONE) {
			newState = null;
		}

		// Nothing is refreshed when neither the state nor the rebase source has changed.
		RebaseState newSource = fileNode != null ? fileNode.getRebaseState() : null;
		if (newState == state && Objects.equals(newSource, stateSource)) {
			return;
		}
		state = newState;
		stateSource = newSource;
		refreshModel();
	}

	private Button createButton(Action action, ActionMap context) {
		return createButton(context.getAction(action));
	}

	private static void throwNullArgument(int i) {
		String s = String.format("Argument %s for @NotNull parameter must not be null", "0");
		throw new IllegalArgumentException(s);
	}
}
