/*
 * Builds the wizard page where privacy options are reviewed: a repository chooser bound to the
 * license settings, plus a read-only status line for repository search. Status text can arrive
 * through the DelayedTextUpdater returned by getStatusTextSink. It is stored in statusText and
 * copied into the label by refreshStatusLabel, both under this page's monitor. On apply, telemetry
 * is enabled on a first run, and the chooser's values are saved before the base class applies.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.Application;
import com.miratra.norterex.LicenseSettings;

final class PrivacyPage extends PageBase {
	private final RepositoryChooser repositoryChooser;
	private final LicenseSettings settings;
	private final boolean applyOnClose;
	private final DelayedTextUpdater statusTextUpdater;
	/**
	 * Null until createControl runs; the updater skips refreshing while it is null.
	 */
	Label statusLabel;
	@Nullable
	String statusText;

	public PrivacyPage(LicenseWizardStep wizardStep, LicenseSettings settings, @NotNull Application application) {
		super(Resources.getTitle(), wizardStep);
		if (application == null) {
			throwNullCheck(0);
		}

		this.settings = settings;
		this.applyOnClose = Environment.getCurrent().isFirstRun();
		this.repositoryChooser = new RepositoryChooser(true, null, true, application);
		// The view callback reports true only once the label exists and has been disposed.
		this.statusTextUpdater = new DelayedTextUpdater(this, () -> {
			return this.statusLabel != null && this.statusLabel.isDisposed();
		});
	}

	@Override
	public String getDescription() {
		return "Please review the following privacy options. gravatar.com can be used to show images of committers that they have uploaded there.";
	}

	@Override
	@NotNull
	public Control createControl(@NotNull Composite parent) {
		if (parent == null) {
			throwNullCheck(1);
		}

		Composite composite = Widgets.createComposite(parent);
		GridBuilder repoGridBuilder = this.repositoryChooser.createPanel(composite);
		Label labelLabel = LabelFactory.create("Repository search", composite);
		this.statusLabel = Widgets.createText(composite);
		Layouts.applyDefaults(this.statusLabel);
		GridBuilder labelGridBuilder = new GridBuilder(composite);
		labelGridBuilder.newRow();
		labelGridBuilder.add(labelLabel, 0, labelGridBuilder.labelAlign());
		labelGridBuilder.nextRow();
		labelGridBuilder.add(this.statusLabel, 0, labelGridBuilder.fillAlign());
		// Shows any status text that arrived before the label was created.
		this.refreshStatusLabel();
		repoGridBuilder.setSpacing(Scaling.instance().factor() * Composites.charWidth(composite));
		repoGridBuilder.add(labelGridBuilder, repoGridBuilder.newRow(), 0, 1, repoGridBuilder.getColumnCount() + 1);
		// Unset (null) search and Gravatar options default to true before bind, so the chooser
		// starts from concrete values.
		if (this.settings.getSearchEnabled() == null) {
			this.settings.setSearchEnabled(true);
		}

		if (this.settings.getGravatarEnabled() == null) {
			this.settings.setGravatarEnabled(true);
		}

		this.repositoryChooser.bind(this.settings);
		this.repositoryChooser.setFocusGroup(TabOrderGroup.current());
		if (composite == null) {
			throwNullCheck(2);
		}

		return composite;
	}

	@Override
	public void onApply() {
		if (this.applyOnClose) {
			this.settings.setTelemetryEnabled(true);
		}

		this.repositoryChooser.save(this.settings);
		super.onApply();
	}

	public RepositoryStatusSink getStatusTextSink() {
		return this.statusTextUpdater;
	}

	final synchronized void refreshStatusLabel() {
		this.statusLabel.setText(StringHelpers.nullToEmpty(this.statusText));
	}

	/**
	 * Index 2 reports a null return as an IllegalStateException. Other indexes become an
	 * IllegalArgumentException naming the parameter position: index 1 (parent) falls through to
	 * report "0", and index 0 (application) reports "2".
	 */
	private static void throwNullCheck(int i) {
		String msg;
		switch(i) {
			case 2:
				msg = "@NotNull method must not return null";
				break;
			default:
				msg = "Argument %s for @NotNull parameter must not be null";
		}

		int n;
		switch(i) {
			case 2:
				n = 0;
				break;
			default:
				n = 1;
		}

		Object[] args = new Object[n];
		switch(i) {
			case 1:
				args[0] = "0";
			case 2:
				break;
			default:
				args[0] = "2";
		}

		String message = String.format(msg, args);
		RuntimeException ex;
		switch(i) {
			case 2:
				ex = new IllegalStateException(message);
				break;
			default:
				ex = new IllegalArgumentException(message);
		}

		throw ex;
	}
}
