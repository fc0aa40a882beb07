package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.miratra.q.io.UrlLauncher;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sends a problem report: a zip archive with a header (installation info, the user's address and
 * comments) and the entries the subclass writes, such as log files.
 * <p>
 * Sending is a stand-in for the vendor's report upload: the archive is written next to the logs,
 * the mail text into the report file, and the user's mail program is opened with a mail to the
 * support address, to which the archive can be attached.
 */
public abstract class ReportTask {

    private static final String ARCHIVE_NAME = "bugreport.zip";

    @NotNull
    private final String title;
    @NotNull
    private final String subject;
    @NotNull
    private final Path logsDir;
    @NotNull
    private final String supportEmail;
    @NotNull
    private final String product;
    @NotNull
    private final String complainAddress;
    @Nullable
    private final ReportInfo reportInfo;
    @NotNull
    private final Path reportFile;
    @NotNull
    private final ViewBase view;
    @NotNull
    private final ActionSet actions;
    @Nullable
    private final DialogParent parent;
    @NotNull
    private final ButtonAction sendAction;

    protected ReportTask(@NotNull String title, @NotNull String buttonLabel, @NotNull String subject, @NotNull Path logsDir,
                         @NotNull String supportEmail, @NotNull String product, @NotNull String complainAddress,
                         @Nullable ReportInfo reportInfo, @NotNull Path reportFile, @NotNull ViewBase view,
                         @NotNull ActionSet actions, @Nullable DialogParent parent) {
        this.title = title;
        this.subject = subject;
        this.logsDir = logsDir;
        this.supportEmail = supportEmail;
        this.product = product;
        this.complainAddress = complainAddress;
        this.reportInfo = reportInfo;
        this.reportFile = reportFile;
        this.view = view;
        this.actions = actions;
        this.parent = parent;
        this.sendAction = new ButtonAction(buttonLabel) {
            @Override
            protected void run() {
                send();
            }
        };
    }

    /**
     * The address the user gave, or null.
     */
    @Nullable
    protected abstract String getEmail();

    /**
     * The user's comments, or null.
     */
    @Nullable
    protected abstract String getDetails();

    /**
     * Writes the report's further entries and closes the stream.
     */
    protected abstract void writeEntries(@NotNull ZipOutputStream zos) throws IOException;

    /**
     * Enables or disables the input controls while the report is sent.
     */
    protected abstract void setEnabled(boolean enabled);

    /**
     * Ends the dialog after the report was sent.
     */
    protected abstract void closeDialog();

    /**
     * The send action, labelled as given.
     */
    @NotNull
    public ButtonAction getLabel() {
        return sendAction;
    }

    /**
     * The user's address as known from the installation, or "".
     */
    @NotNull
    public String getDefaultEmail() {
        final String email = reportInfo != null ? reportInfo.getUserEmail() : null;
        return email != null ? email : "";
    }

    /**
     * Called once the dialog's controls exist: input is possible and the report can be sent.
     */
    public void prepare() {
        setEnabled(true);
        sendAction.setEnabled(true);
    }

    public void setSendEnabled(boolean enabled) {
        sendAction.setEnabled(enabled);
    }

    /**
     * Handles the links of the dialog's texts: "file" shows the logs directory, "email" writes a
     * mail to the given address.
     */
    @NotNull
    public LinkRegistry createRegistry(@NotNull Display display) {
        return new LinkRegistry()
                .register("file", target -> display.asyncExec(() -> Program.launch(logsDir.toString())))
                .register("email", address -> new UrlLauncher().open(MailJob.createUrl(address, subject)));
    }

    private void send() {
        setEnabled(false);
        sendAction.setEnabled(false);
        final String header = createHeader();
        final Path archive = logsDir.resolve(ARCHIVE_NAME);
        try {
            try (OutputStream out = Files.newOutputStream(archive)) {
                final ZipOutputStream zos = new ZipOutputStream(out);
                zos.putNextEntry(new ZipEntry("header.txt"));
                zos.write(header.getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
                writeEntries(zos);
            }
            Files.write(reportFile, header.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Dialogs.showError("sgBugReportFailed", title, "The report could not be written.", e.getMessage(), false, parent);
            if (!view.isDisposed()) {
                setEnabled(true);
                sendAction.setEnabled(true);
            }
            return;
        }

        final String body = "Please find the report of " + product + " attached: " + archive;
        new UrlLauncher().open(MailJob.createUrl(supportEmail, subject) + "&body=" + MailJob.encode(body));
        Program.launch(logsDir.toString());
        closeDialog();
    }

    @NotNull
    private String createHeader() {
        final StringBuilder header = new StringBuilder();
        header.append("Product: ").append(product).append('\n');
        header.append("Subject: ").append(subject).append('\n');
        header.append("Reply-To: ").append(nullToEmpty(getEmail())).append('\n');
        header.append("Complaints: ").append(complainAddress).append('\n');
        if (reportInfo != null) {
            reportInfo.appendTo(header);
        }
        header.append('\n').append(nullToEmpty(getDetails())).append('\n');
        return header.toString();
    }

    @NotNull
    private static String nullToEmpty(@Nullable String value) {
        return value != null ? value : "";
    }
}
