/*
 * A settings dialog that asks whether usage statistics may be sent. It shows a checkbox, selected
 * by default, with an information control below it. OK stores the checkbox state in AppSettings,
 * and the Cancel button is relabelled Exit. promptIfNeeded decides whether the dialog is needed at
 * all and, if so, shows it through UsageStatsPrompt.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.Application;

import norterex.AgreementEditor;
import norterex.BetaInfo;
import norterex.DialogParent;
import norterex.GridBuilder;
import norterex.RepositoryLabels;
import norterex.SettingsDialog;
import norterex.UsageStatsControls;
import norterex.UsageStatsScope;
import norterex.Widgets;
import org.eclipse.swt.SWT;

final class UsageStatsDialog extends SettingsDialog {
	@NotNull
	private final AppSettings settings;
	@NotNull
	private final Application application;
	private AgreementEditor statsCheckBox;

	// Asks only if usage statistics are not decided yet; false means the user chose to exit
	public static boolean promptIfNeeded(@NotNull AppSettings settings, @NotNull Application application) {
		// Outside a beta the answer is true with no prompt, and in a beta with a stored choice it
		// is also true. Only a beta with an unset choice shows the dialog, whose confirm result is
		// returned.
		return !BetaInfo.getInstance().isBeta() || settings.getUsageStatsEnabled() != null ? true : (new UsageStatsPrompt(settings, application)).confirm();
	}

	UsageStatsDialog(@NotNull AppSettings settings, @NotNull Application application, @NotNull DialogParent parent) {
		super(SWT.DIALOG_TRIM, "sgUsageStatsSettings", "Usage Statistics", "Please help to improve NorteRex's quality by automatically sending usage statistics.", parent);
		this.settings = settings;
		this.application = application;
		// The OK label comes from RepositoryLabels.
		this.setOkButtonText(RepositoryLabels.getLabelB());
		this.getCancelButton().setText("Exit");
	}

	@Override
	@NotNull
	protected Control createContents(@NotNull Composite parent) {
		Composite composite = Widgets.createComposite(parent);
		this.statsCheckBox = UsageStatsControls.createCheckBox(composite);
		// Preselecting the checkbox means that simply confirming the dialog opts in.
		this.statsCheckBox.setSelected(true);
		this.statsCheckBox.addModifyListener(modifyListener);
		GridBuilder builder = GridBuilder.create(composite);
		builder.addFillColumn();
		builder.addSpacing();
		builder.addFillRow();
		// The checkbox goes in column 0 of the first row, and nextRow moves the information
		// control onto a row of its own below it.
		builder.add(this.statsCheckBox, builder.getRow(), 0);
		builder.nextRow();
		builder.addSpan(UsageStatsControls.createInfoControl(this.application, UsageStatsScope.usageStatsOnly, composite), builder.getRow(), 0, 1, 1 + builder.getColumnCount());
		return composite;
	}

	@Override
	protected void applySettings() {
		// The checkbox state is written to the settings before the superclass applies its own
		// part.
		this.settings.setUsageStatsEnabled(this.statsCheckBox.isSelected());
		super.applySettings();
	}
}
