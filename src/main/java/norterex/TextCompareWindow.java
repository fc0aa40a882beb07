package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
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
 * A window showing the texts of two compared files side by side, with the lines that differ
 * highlighted. Both sides are read-only.
 */
public class TextCompareWindow {

    /** Above this many line pairs lines are only compared at equal positions. */
    private static final long MAX_DIFF_CELLS = 4_000_000L;

    @NotNull
    protected final WindowContext appContext;
    @NotNull
    protected final ComparedFile left;
    @NotNull
    protected final ComparedFile right;
    @Nullable
    protected final DialogParent parent;
    @Nullable
    protected final Object viewState;
    @NotNull
    protected final CompareSettings compareSettings;
    @NotNull
    protected final ContextProvider context;
    @NotNull
    protected final ViewRefresher refresher;
    @NotNull
    protected final FileAccess fileAccess;
    @NotNull
    protected final CompareServices repositoryContext;
    @NotNull
    protected final CommandRunner commandRunner;

    @Nullable
    private Shell shell;
    private StyledText leftText;
    private StyledText rightText;

    /**
     * @param viewState the state of the view the window is opened from
     */
    public TextCompareWindow(@NotNull WindowContext appContext, @NotNull ComparedFile left, @NotNull ComparedFile right,
                             @Nullable DialogParent parent, @Nullable Object viewState, @NotNull CompareSettings compareSettings,
                             @NotNull ContextProvider context, @NotNull ViewRefresher refresher, @NotNull FileAccess fileAccess,
                             @NotNull CompareServices repositoryContext, @NotNull CommandRunner commandRunner) {
        this.appContext = appContext;
        this.left = left;
        this.right = right;
        this.parent = parent;
        this.viewState = viewState;
        this.compareSettings = compareSettings;
        this.context = context;
        this.refresher = refresher;
        this.fileAccess = fileAccess;
        this.repositoryContext = repositoryContext;
        this.commandRunner = commandRunner;
    }

    /**
     * The window title.
     */
    @NotNull
    protected String getTitle() {
        return "[" + left.getLabel() + "] - [" + right.getLabel() + "] - File Compare";
    }

    /**
     * Whether the side may be edited and saved.
     */
    protected boolean isEditable(@NotNull ComparedFile side) {
        return false;
    }

    /**
     * Opens the window; does nothing but report when a side is no text file.
     */
    public final void open() {
        final String leftContent;
        final String rightContent;
        try {
            fileAccess.checkTextFile(left.getLocalPath(), left.getContent());
            fileAccess.checkTextFile(right.getLocalPath(), right.getContent());
            leftContent = ConflictSource.read(left.getLocalPath(), left.getContent());
            rightContent = ConflictSource.read(right.getLocalPath(), right.getContent());
        } catch (FileOpenException e) {
            Dialogs.showError("sgFileCompareNoTextFile", getTitle(), "The files can't be compared as text.", e.getReason().toString(), false, parent);
            return;
        } catch (IOException e) {
            Dialogs.showError("sgFileCompareReadFailed", getTitle(), "The files could not be read.", e.getMessage(), false, parent);
            return;
        }

        final Display display = Display.getDefault();
        final Shell newShell = new Shell(display, SWT.SHELL_TRIM);
        shell = newShell;
        newShell.setText(getTitle());
        newShell.setLayout(new GridLayout(1, false));
        final FontData system = display.getSystemFont().getFontData()[0];
        final Font font = new Font(display, "Monospace", system.getHeight(), SWT.NORMAL);
        newShell.addListener(SWT.Dispose, e -> font.dispose());

        final SashForm sash = new SashForm(newShell, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        leftText = createPane(sash, left, font);
        rightText = createPane(sash, right, font);
        leftText.setText(leftContent);
        rightText.setText(rightContent);
        markDifferences();

        newShell.setSize(1000, 700);
        newShell.open();
    }

    @NotNull
    private StyledText createPane(@NotNull Composite parent, @NotNull ComparedFile side, @NotNull Font font) {
        final Composite pane = new Composite(parent, SWT.NONE);
        pane.setLayout(new GridLayout(2, false));
        final Label label = new Label(pane, SWT.NONE);
        label.setText(side.getPathName() + " (" + side.getLabel() + ")");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final boolean editable = isEditable(side);
        final StyledText text = new StyledText(pane, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | (editable ? 0 : SWT.READ_ONLY));
        if (editable) {
            final Button save = new Button(pane, SWT.PUSH);
            save.setText("Save");
            save.addListener(SWT.Selection, e -> save(side, text));
            text.addListener(SWT.Modify, e -> markDifferences());
        } else {
            label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }
        text.setFont(font);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        return text;
    }

    private void save(@NotNull ComparedFile side, @NotNull StyledText text) {
        try (OutputStream stream = Files.newOutputStream(side.getLocalPath());
             Writer writer = side.getContent().createWriter(stream)) {
            writer.write(text.getText());
        } catch (IOException e) {
            Dialogs.showError("sgFileCompareSaveFailed", getTitle(), "Could not save '" + side.getLocalPath() + "'.", e.getMessage(), false, parent);
        }
    }

    /**
     * Highlights the lines which are not part of the longest common sequence of lines.
     */
    private void markDifferences() {
        if (shell == null || shell.isDisposed()) {
            return;
        }
        final String[] a = lines(leftText);
        final String[] b = lines(rightText);
        final boolean[] changedA = new boolean[a.length];
        final boolean[] changedB = new boolean[b.length];
        if ((long) a.length * b.length > MAX_DIFF_CELLS) {
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                final boolean same = i < a.length && i < b.length && a[i].equals(b[i]);
                if (i < a.length) {
                    changedA[i] = !same;
                }
                if (i < b.length) {
                    changedB[i] = !same;
                }
            }
        } else {
            final int[][] common = new int[a.length + 1][b.length + 1];
            for (int i = a.length - 1; i >= 0; i--) {
                for (int j = b.length - 1; j >= 0; j--) {
                    common[i][j] = a[i].equals(b[j]) ? common[i + 1][j + 1] + 1 : Math.max(common[i + 1][j], common[i][j + 1]);
                }
            }
            Arrays.fill(changedA, true);
            Arrays.fill(changedB, true);
            int i = 0;
            int j = 0;
            while (i < a.length && j < b.length) {
                if (a[i].equals(b[j])) {
                    changedA[i++] = false;
                    changedB[j++] = false;
                } else if (common[i + 1][j] >= common[i][j + 1]) {
                    i++;
                } else {
                    j++;
                }
            }
        }
        final Color color = shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
        apply(leftText, changedA, color);
        apply(rightText, changedB, color);
    }

    private static void apply(@NotNull StyledText text, @NotNull boolean[] changed, @NotNull Color color) {
        final int count = Math.min(changed.length, text.getLineCount());
        text.setLineBackground(0, text.getLineCount(), null);
        for (int i = 0; i < count; i++) {
            if (changed[i]) {
                text.setLineBackground(i, 1, color);
            }
        }
    }

    @NotNull
    private static String[] lines(@NotNull StyledText text) {
        final String[] result = new String[text.getLineCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = text.getLine(i);
        }
        return result;
    }
}
