package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.Nullable;

import com.miratra.common.io.IoUtils;

class BugReportArchive extends ReportTask
{
	final Path reportFile;
	final BugReportDialog dialog;

	/**
	 * Gets reportFile twice; the field holds the last argument, and with the dialog's call both
	 * are logsDir, not the report file.
	 */
	BugReportArchive( BugReportDialog dialog, String title, String button, String subject, Path logsDir, String product, String complainAddress, String fileHint, ReportInfo reportInfo, Path reportFile, ViewBase layout, ActionSet actionSet, DialogParent languageChoice, Path reportFile2 )
	{
		super( title, button, subject, logsDir, product, complainAddress, fileHint, reportInfo, reportFile, layout, actionSet, languageChoice );

		this.dialog = dialog;
		this.reportFile = reportFile2;
	}

	@Nullable
	@Override
	protected String getEmail()
	{
		return dialog.emailField.getTextOrNull();
	}

	@Nullable
	@Override
	protected String getDetails()
	{
		return dialog.detailsField.getTextOrNull();
	}

	@Override
	protected void writeEntries( ZipOutputStream zos ) throws IOException
	{
		// Copies entries from the existing zip at reportFile into the stream, sorted by name,
		// without header.txt.
		try ( final ZipFile zipFile = new ZipFile( reportFile.toFile() ) )
		{
			final List<? extends ZipEntry> entries = Collections.list( zipFile.entries() );
			entries.sort( ( a, b ) -> Comparators.compare( a.getName(), b.getName() ) );

			// This try block closes zos, so the caller's stream is closed once the entries are
			// written.
			try ( final ZipOutputStream zip = zos )
			{
				for ( final ZipEntry entry : entries )
				{
					if ( entry.getName().equals( "header.txt" ) )
					{
						continue;
					}
					// A fresh ZipEntry with only the name is written, so the source entry's other
					// metadata is not copied.
					zos.putNextEntry( new ZipEntry( entry.getName() ) );
					IoUtils.copy( zipFile.getInputStream( entry ), zos );
					zos.closeEntry();
				}
			}
		}
	}

	@Override
	protected void setEnabled( final boolean enabled )
	{
		dialog.detailsField.setEnabled( enabled );
		dialog.emailField.setEnabled( enabled );
	}

	@Override
	protected void closeDialog()
	{
		// Ends the dialog with result code 2.
		dialog.setResult( 2 );
	}
}
