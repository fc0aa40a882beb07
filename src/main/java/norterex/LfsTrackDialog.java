/*
 * Sheet dialog that asks for the LFS tracking pattern, prefilled with a common pattern of the
 * selected files. It refuses any pattern that does not match the name of each selected file. The
 * entered text is kept in pattern on acceptance, and LfsTrackJob reads it through getPattern.
 */
package norterex;

import java.util.Collection;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class LfsTrackDialog extends BaseDialog implements CheckingEditor {

    private final Collection<DataSource> files;
    /**
     * When true, both the pattern and the file names are lowercased before matching; LfsTrackTask
     * passes the repository's core.ignorecase here.
     */
    private final boolean ignoreCase;

    private FileListPanel patternField;
    private String pattern;

    public LfsTrackDialog(final Collection<DataSource> filenames, final boolean ignoreCase,
                          @NotNull final DialogParent parentShell) {
        super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgLfsTrack", "Mark a file or pattern as tracked",
              "Specify the file name pattern that should be handled by Large File Support (LFS).", parentShell);
        this.files = filenames;
        this.ignoreCase = ignoreCase;
        setOkText("LFS Track");
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull final Composite parent) {
        final Composite comp = Widgets.createComposite(parent);
        patternField = new FileListPanel("Pattern", comp);
        patternField.setWidthInChars(20);
        patternField.setText(PathResolver.getCommonPattern(files, true), null);

        final EditorRegistry widget = getEditorSupport();
        // Registering this dialog as the checking editor makes checkEditor validate the pattern
        // field.
        widget.registerCheckingEditor(patternField, this);

        final GridBuilder builder = GridBuilder.create(comp);
        builder.grabHorizontal();
        builder.fillWidth();
        builder.begin();
        builder.add(patternField, builder.fullSpan(), 0);

        return comp;
    }

    @Override
    protected void acceptPattern() {
        pattern = patternField.getText();
        // An empty pattern returns without calling super.acceptPattern, so acceptance does not go
        // through, but pattern still holds the empty text.
        if (pattern.length() < 1) {
            return;
        }
        super.acceptPattern();
    }

    @Override
    public void checkEditor(@NotNull final Editor editor) throws ValidationException {
        if (editor == patternField) {
            final String text = patternField.getText();
            if (text == null) {
                throw new ValidationException("Please enter the pattern.");
            }
            // Every selected file has to be matched by the entered pattern.
            final Predicate matcher = new WildcardPredicate(applyCase(text));
            for (DataSource file : files) {
                // Only the bare name is tested, not the path. With ignoreCase set, pattern "*.PSD"
                // and file "Logo.psd" are compared as "*.psd" and "logo.psd".
                if (!matcher.test(applyCase(file.getName()))) {
                    throw new ValidationException("File '" + file.getDisplayPath() + "' does not match the specified pattern.");
                }
            }
        }
    }

    /**
     * Null until acceptPattern has run.
     */
    public String getPattern() {
        return pattern;
    }

    private String applyCase(final String name) {
        return ignoreCase ? name.toLowerCase() : name;
    }
}
