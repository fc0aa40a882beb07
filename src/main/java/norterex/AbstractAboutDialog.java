/*
 * Builds the About window as a three-column SWT grid: the product image, an empty gap, and a text
 * column. The text column holds the product name and version, the build line, the license text and
 * further items, then the subclass's own content. Subclasses supply the image, license text,
 * items, column weights and build session. open() builds the whole window each time and reports
 * its disposal to the handler.
 */
package norterex;

import java.text.DateFormat;
import java.util.List;

import com.miratra.sc.application.Application;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The About window: the product image beside the version, the license summary, further items
 * and a product specific part. Double-clicking the image runs the optional image action.
 */
public abstract class AbstractAboutDialog {

    private final String id;
    @Nullable
    private final Runnable imageAction;
    private final LicenseDetails licenseDetails;
    private final DateFormat dateFormat;
    private final DialogParent parent;
    /**
     * Used as the shell title, so a change only shows in windows opened afterwards.
     */
    private String menuTitle = "About";

    protected AbstractAboutDialog(@NotNull String id, @Nullable Runnable imageAction, @NotNull Application application, @NotNull LicenseDetails licenseDetails,
                                  @NotNull DateFormat dateFormat, @NotNull DialogParent parent) {
        this.id = id;
        this.imageAction = imageAction;
        this.licenseDetails = licenseDetails;
        this.dateFormat = dateFormat;
        this.parent = parent;
    }

    @Nullable
    protected abstract Image getImage();

    @NotNull
    protected abstract String describeLicense(@NotNull LicenseDetails licenseDetails, @NotNull DateFormat format);

    /**
     * Further lines shown below the license.
     */
    @NotNull
    protected abstract List getAdditionalItems();

    /**
     * Relative widths of the image column, the gap and the text column.
     */
    @NotNull
    protected abstract int[] getLayoutWeights();

    /**
     * The build whose version is shown.
     */
    @NotNull
    protected abstract AppSession getButtonProvider();

    protected abstract void createContent(@NotNull LicenseDetails details, @NotNull DateFormat format, @NotNull Composite composite);

    public final void setMenuTitle(@NotNull String menuTitle) {
        this.menuTitle = menuTitle;
    }

    /**
     * Opens the window; the handler is told when it was closed.
     */
    public void open(@NotNull DialogResultHandler handler) {
        Shell parentShell = parent.getShell();
        // Without a parent shell, the window is a top-level shell on the default display.
        Shell shell = parentShell != null ? new Shell(parentShell, SWT.DIALOG_TRIM) : new Shell(Display.getDefault(), SWT.DIALOG_TRIM);
        shell.setText(menuTitle);
        shell.setData("dialogId", id);
        // The handler gets option 0 on disposal, so both the Close button and closing the window
        // report the same result.
        shell.addListener(SWT.Dispose, e -> handler.handleOption(0));

        // At least three weights are needed: index 0 for the image, 1 for the gap, 2 for the text.
        int[] weights = getLayoutWeights();
        GridLayout layout = new GridLayout(3, false);
        shell.setLayout(layout);
        // The font height serves as the width unit, with a floor of 1. For example, weights {4, 1,
        // 20} at height 10 give widths of 40, 10 and 200.
        int unit = Math.max(1, shell.getFont().getFontData()[0].getHeight());

        Label imageLabel = new Label(shell, SWT.NONE);
        Image image = getImage();
        if (image != null) {
            imageLabel.setImage(image);
        }
        imageLabel.setLayoutData(widthData(weights[0] * unit, SWT.TOP));
        if (imageAction != null) {
            imageLabel.addListener(SWT.MouseDoubleClick, e -> imageAction.run());
        }
        // An empty label fills the gap column.
        new Label(shell, SWT.NONE).setLayoutData(widthData(weights[1] * unit, SWT.TOP));

        Composite text = new Composite(shell, SWT.NONE);
        text.setLayout(new GridLayout(1, false));
        text.setLayoutData(widthData(weights[2] * unit, SWT.FILL));
        AppSession session = getButtonProvider();
        Label product = new Label(text, SWT.NONE);
        product.setFont(ResourceManager.getInstance().getHeaderFont());
        product.setText(RepositoryLabels.getLabelB() + " " + session.getDisplayedVersion());
        addLine(text, "Build " + session.getBuildNumber() + ", " + dateFormat.format(session.getBuildDate()));
        addLine(text, describeLicense(licenseDetails, dateFormat));
        for (Object item : getAdditionalItems()) {
            // Items are shown through String.valueOf, so a null item appears as "null".
            addLine(text, String.valueOf(item));
        }
        // Subclass content is added to the text column below the standard lines.
        createContent(licenseDetails, dateFormat, text);

        Button close = new Button(shell, SWT.PUSH);
        close.setText("Close");
        // The button spans all three columns and sits at their right end.
        close.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 3, 1));
        close.addListener(SWT.Selection, e -> shell.close());
        shell.setDefaultButton(close);
        // The shell is packed to the width hints and contents before it is shown.
        shell.pack();
        shell.open();
    }

    private static void addLine(@NotNull Composite parent, @NotNull String text) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @NotNull
    private static GridData widthData(int width, int verticalAlignment) {
        GridData data = new GridData(SWT.FILL, verticalAlignment, false, false);
        data.widthHint = width;
        return data;
    }
}
