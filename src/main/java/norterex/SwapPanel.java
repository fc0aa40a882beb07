/*
 * A toolbar item that shows a "Changes from target to source" line with a Swap button. setState
 * stores the selection and sources, recomputes hasChanges and calls refreshModel. applyEnabled
 * decides whether the item is shown, fills in the text and sets the button's visibility.
 * SwapButtonAction reads the repository, source and target fields directly, so those fields hold
 * the values from the last setState call.
 */
package norterex;

import java.util.Iterator;

import com.miratra.q.gui.theme.ThemeStyles;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

class SwapPanel extends ToolbarItem {
	final SwapOwner host;

	@Nullable
	RepositoryRoot repository;

	@Nullable
	LogSource source;

	@Nullable
	CommitLogSource target;

	@Nullable
	private Kind filter;
	private boolean showIndex;

	@Nullable
	private SelectionState state;

	Button swapButton;
	private StyledText summaryText;
	private boolean hasChanges;

	public SwapPanel(@NotNull SwapOwner host) {
		super();
		this.host = host;
	}

	@Override
	protected void createControls(@NotNull Composite parent) {
		summaryText = WidgetFactory.createStyledText(parent, SWT.SINGLE | SWT.READ_ONLY);
		summaryText.setBackground(parent.getBackground());
		ThemeStyles.setStyleClass("inherit", summaryText);
		swapButton = createButton(new SwapButtonAction(this, "Swap"));
	}

	@Override
	protected boolean applyEnabled(boolean enabled) {
		// The item is shown only when source and target are both set, the selection has changes,
		// and, when showIndex is on, the source is not a CommitLogSource.
		if (source != null && target != null && (!showIndex || !(source instanceof CommitLogSource)) && hasChanges) {
			StyledMessage message = new StyledMessage();
			message.append("Changes from ");
			// The target name is passed through CommitIdFormat.shorten before it is shown.
			message.appendLabel(CommitIdFormat.shorten(target.getName()));
			message.append(" to ");
			LogSource tmpSource = source;
			// A non-null filter makes the source's name use Kind.index.
			message.appendLabel(LogSource.getDisplayName(tmpSource, filter != null ? Kind.index : null));
			message.applyTo(summaryText);

			// Swapping is offered only when the source is a ref, since SwapButtonAction casts it
			// to CommitLogSource.
			swapButton.setVisible(tmpSource instanceof CommitLogSource);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected Point computeSize() {
		Point summarySize = measure(summaryText, false);
		Point buttonSize = measureButton(swapButton);
		// Widths add up and the height is the larger of the two; a 120x18 text with a 60x24 button
		// gives 180x24.
		return new Point(summarySize.x + buttonSize.x, Math.max(summarySize.y, buttonSize.y));
	}

	@Override
	protected void refresh() {
		placeControl(summaryText, false);
		placeButtonRight(swapButton);
	}

	public void setState(@Nullable SelectionState state, @Nullable LogSource source, @Nullable CommitLogSource target, @Nullable Kind filter, boolean showIndex) {
		RepositoryRoot repository = state != null ? state.repository : null;
		// Inputs are compared by identity; when nothing changed, no refresh happens.
		if (this.state != state || this.repository != repository || this.source != source || this.target != target || this.filter != filter || this.showIndex != showIndex) {
			this.state = state;
			this.repository = repository;
			this.source = source;
			this.target = target;
			this.filter = filter;
			this.showIndex = showIndex;
			boolean hasChanges = false;
			if (state != null) {
				Iterator iterator = state.entries.iterator();

				while(true) {
					while(iterator.hasNext()) {
						LogFile entry = (LogFile)iterator.next();
						// The scan stops at the first ChangeEntry whose status is not NOT_TRACKED.
						if (entry instanceof ChangeEntry && ((ChangeEntry)entry).getStatus() != StatusKind.NOT_TRACKED) {
							hasChanges = true;
							break;
						}
					}

					this.hasChanges = hasChanges;
					this.refreshModel();
					return;
				}
			}

			// A null state means no changes.
			this.hasChanges = hasChanges;
			this.refreshModel();
		}

	}
}
