/*
 * Shows a crash-report dialog with a description, the given messages, an explanatory text, an
 * email input and a details field, and hands the sending to a BugReportArchive it creates. The
 * archive reads the email and details fields back through this dialog, so those fields are
 * package-private and are only set once createDialogArea has run. When frequent is set, the send
 * action is enabled only while the email passes isValidEmail and the details hold more than three
 * characters.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import com.miratra.common.io.PathUtils;

public final class BugReportDialog extends DialogLayout
{
	@NotNull
	private final ReportTask task;
	@NotNull
	private final String description;
	@NotNull
	private final List<String> messages;
	/**
	 * Chooses the wording of the details label and the intro text, and whether the send action
	 * depends on the inputs.
	 */
	private final boolean frequent;
	@NotNull
	private final String supportEmail;

	/**
	 * Read by BugReportArchive for the details text and its enabled state; null until
	 * createDialogArea runs.
	 */
	LabeledTextField detailsField;
	LabeledTextInput emailField;

	public BugReportDialog( @NotNull String title, @NotNull String text, @NotNull String description, @NotNull List<String> messages, boolean frequent, @NotNull Path logsDir, @NotNull String supportEmail,
							@NotNull String product, @NotNull String complainAddress, ReportInfo reportInfo, @NotNull ActionSet actions, @NotNull DialogParent language )
	{
		super( SWT.DIALOG_TRIM | SWT.RESIZE, title, language );

		this.description = description;
		this.messages = messages;
		this.frequent = frequent;
		this.supportEmail = supportEmail;

		final Path reportFile = PathUtils.resolveChild( logsDir, "bugreport-email.txt" );

		setTitle( text );

		// The logs directory goes in as the last argument; the archive zips the regular files it
		// finds there.
		task = new BugReportArchive( this, getTitle(), "Send Logs", "Crash logs", logsDir, supportEmail, product, complainAddress, reportInfo, reportFile, this, actions, language, logsDir );
	}

	@Override
	protected void createButtons( @NotNull ButtonBar buttonBar )
	{
		final Button sendButton = buttonBar.addButton( task.getLabel(), ButtonKind.AFFIRMATION );
		buttonBar.addButton( new ButtonAction( this, Messages.getCancel(), -1 ), ButtonKind.CANCEL );

		// The send button is the default, so pressing Enter sends; the cancel button carries the
		// result -1.
		setDefaultButton( sendButton );
	}

	private static boolean isValidEmail( final String email )
	{
		if ( email.indexOf( ' ' ) >= 0 )
		{
			return false;
		}

		final int at = email.indexOf( '@' );
		if ( at < 1 || at >= email.length() - 2 )
		{
			return false;
		}

		final int dot = email.indexOf( '.', at );
		if ( dot < 1 || dot >= email.length() - 2 )
		{
			return false;
		}

		return email.lastIndexOf( '@' ) == at;
	}

	@Override
	@NotNull
	protected Control createDialogArea( @NotNull Composite parent )
	{
		final Composite composite = WidgetFactory.createPanel( parent );

		final StringBuilder sb = new StringBuilder();
		final String detailsText;

		if ( frequent )
		{
			detailsText = "Details on frequency of the problem (or steps to reproduce)";
			sb.append( "If this problem happens more frequently to you (even after restarting your machine), please send us the [file native crash logs] for further analysis." );
		}
		else
		{
			detailsText = "Optional comments or steps to reproduce (in case you still recall)";
			sb.append( "Please help us to fix this problem by sending the [file native crash logs]. Thanks for your help!" );
		}
		sb.append( "\n\nBy providing a *valid* email address we may contact you, e.g., to provide a workaround." );

		detailsField = new LabeledTextField( detailsText, true, composite );
		emailField = new LabeledTextInput( "Email", false, composite );
		emailField.setValue( task.getDefaultEmail() );
		emailField.init();
		task.prepare();

		// The listeners are attached before detailsField.init(), and the direct
		// updateSendEnabled() call sets the state for the prefilled values before any edit.
		if ( frequent )
		{
			emailField.addListener( editor -> updateSendEnabled() );
			detailsField.addListener( (TextChangeListener)o -> updateSendEnabled() );

			detailsField.init();
			updateSendEnabled();
		}

		// The field width is 40 average character widths (given in tenths of a pixel).
		final int width = Composites.getCharWidth( composite ) * 400;

		final GridBuilder b = GridBuilder.create( composite );
		// Two content columns separated by spacing, plus a fill column that takes up the extra
		// width.
		b.addColumn();
		b.addSpacingColumn();
		b.addColumn();
		b.addFillColumn();

		b.addFirstRow();
		b.add( FieldFactory.create( description, ResourceManager.getFonts().getHeaderFont(), composite ), b.getRow(), 2, 1, 3 );

		for ( final String message : messages )
		{
			b.addRow();
			b.add( FieldFactory.create( message, ResourceManager.getFonts().getDefaultFont(), width, composite, new FieldListener() ), b.getRow(), 2, 1, 3 );
		}

		// One registry serves both texts with bracketed link markers: the intro and the closing
		// note.
		final LinkRegistry linkRegistry = task.createRegistry( parent.getDisplay() );
		b.addGapRow();
		b.add( FieldFactory.create( sb.toString(), ResourceManager.getFonts().getDefaultFont(), width, composite, linkRegistry ), b.getRow(), 2, 1, 3 );

		b.addRow();
		b.add( emailField, b.getRow(), 2 );

		b.addGapRow();
		b.add( detailsField.getControl(), b.getRow(), 2, 1, 3, false, true, false, false );

		b.addRow();
		// The row height is 10 average character widths (given in tenths of a pixel).
		b.add( detailsField.getLabel(), b.setRowHeight( 100 * Composites.getCharWidth( composite ) ), 2, 1, 3 );

		b.addGapRow();
		//noinspection MismatchedStringCase
		b.add( FieldFactory.create( "Alternatively you may send the [file native crash logs] to [email " + supportEmail + "].", ResourceManager.getFonts().getSmallFont(), width, composite, linkRegistry ), b.getRow(), 2, 1, 3 );

		// Added last, so getRowCount() counts every row built above and the logo spans all of
		// them.
		b.add( WidgetFactory.createLabel( Images.getLogo(), composite ), 0, 0, b.getRowCount(), 1, true, true, false, true );

		return composite;
	}

	private void updateSendEnabled()
	{
		// A valid email is not enough on its own: the details "abc" keep send disabled, while
		// "abcd" enables it.
		task.setSendEnabled( isValidEmail( emailField.getText() ) && detailsField.getText().length() > 3 );
	}
}
