package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.Nullable;

class BugReportArchive extends ReportTask
{
	final Path reportFile;
	final BugReportDialog dialog;

	/**
	 * Gets reportFile and, as the last argument, the logs directory, which the field holds: the
	 * archive takes the files of that directory.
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
		// Copies the files of the logs directory into the stream, sorted by name, without the
		// archive that is being written there.
		final List<Path> files;
		try ( final Stream<Path> list = Files.list( reportFile ) )
		{
			files = list.filter( file -> Files.isRegularFile( file ) && !file.getFileName().toString().equals( "bugreport.zip" ) ).collect( Collectors.toList() );
		}
		files.sort( ( a, b ) -> Comparators.compare( a.getFileName().toString(), b.getFileName().toString() ) );

		// This try block closes zos, so the caller's stream is closed once the entries are
		// written.
		try ( final ZipOutputStream zip = zos )
		{
			for ( final Path file : files )
			{
				zos.putNextEntry( new ZipEntry( file.getFileName().toString() ) );
				Files.copy( file, zos );
				zos.closeEntry();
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
