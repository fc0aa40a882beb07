/*
 * A settings dialog that asks whether to send crash reports and is shown through showIfNeeded. For
 * beta builds sending is required: the checkbox shows an error while unticked, and applySettings
 * forces both reporting and sending on. Otherwise only the sending flag follows the checkbox. The
 * OK button takes a product label and Cancel reads Exit.
 */
package com.miratra.norterex;

import com.miratra.sc.application.Application;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import norterex.AgreementEditor;
import norterex.BooleanFlag;
import norterex.BugReportMode;
import norterex.BugReportWidgets;
import norterex.DialogParent;
import norterex.GridBuilder;
import norterex.RepositoryLabels;
import norterex.SettingsDialog;
import norterex.BetaInfo;
import norterex.Widgets;
import org.eclipse.swt.SWT;

final class CrashReportingSettings extends SettingsDialog
{
	private final boolean crashReportsRequired;
	private final CrashReportOptions settings;
	@NotNull
	private final Application application;

	private AgreementEditor reportCheckBox;

	/**
	 * Returns true without a dialog when a beta build already has reporting enabled, or when a
	 * non-beta build reports isAsked as false; otherwise it sets wasShown and returns the dialog's
	 * confirm result.
	 */
	public static boolean showIfNeeded( final CrashReportOptions settings, @NotNull final Application application, @NotNull final BooleanFlag wasShown )
	{
		final boolean required = BetaInfo.getInstance().isBeta();
		if ( required )
		{
			if ( settings.isReportingEnabled() )
				return true;
		}
		else
		{
			if ( !settings.isAsked() )
				return true;
		}

		wasShown.set( true );
		return new CrashReportingDialog( required, settings, application ).confirm();
	}

	CrashReportingSettings( final boolean crashReportsRequired, final CrashReportOptions settings, @NotNull final Application application, final DialogParent parent )
	{
		super( SWT.DIALOG_TRIM, "sgBugReportSettings", "Crash Reporting", "Please help to improve NorteRex's quality by automatically sending 'crash footprints'.", parent );
		this.crashReportsRequired = crashReportsRequired;
		this.settings = settings;
		this.application = application;

		setOkButtonText( RepositoryLabels.getLabelB() );
		getCancelButton().setText( "Exit" );
	}

	@NotNull
	@Override
	protected Control createControl( @NotNull final Composite parent )
	{
		final Composite panel = Widgets.createComposite( parent );
		// Kept in a field because applySettings and the change listener read its agreed state
		// after the panel is built.
		reportCheckBox = BugReportWidgets.createEditor( panel );
		reportCheckBox.setEnabled( true );
		reportCheckBox.setText( description );

		final GridBuilder grid = GridBuilder.create( panel );
		grid.beginGrid();
		grid.fillColumns();
		grid.spacing();
		{
			grid.add( reportCheckBox, grid.currentRow(), 0 );
			grid.endRow();

			// Spans from column 0 up to the current column, so it takes the whole grid row under
			// the checkbox.
			grid.add( BugReportWidgets.createControl( application, BugReportMode.bugReportsOnly, panel ), grid.currentRow(), 0, 1, grid.currentColumn() + 1 );
		}

		// Only beta builds get this listener; a cleared error means the box is ticked.
		if ( crashReportsRequired )
			reportCheckBox.addChangeListener( editor -> setErrorMessage( reportCheckBox.isAgreed() ? null : "Sending 'crash footprints' is required for preview builds, because their main purposes is to get as much as possible bugs reported and fixed before release." ) );

		return panel;
	}

	@Override
	protected void applySettings()
	{
		// The checkbox is ignored in required mode, and the reporting flag is only written here.
		if ( crashReportsRequired )
		{
			settings.setReportingEnabled( true );
			settings.setSendingEnabled( true );
		}
		else
		{
			settings.setSendingEnabled( reportCheckBox.isAgreed() );
		}
		// The base class runs after the flags are written.
		super.applySettings();
	}
}
