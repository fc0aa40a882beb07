/*
 * Edits a working copy of the external tool list. load copies the tools of a ToolConfig into the
 * tools list, the buttons change that list, and save hands back a new list, so nothing reaches the
 * config until save is called. The SWT list widget mirrors the tools list by index: it is rebuilt
 * by refreshList after every change, and the buttons act on its selected index. createControl must
 * run before load, because refreshList uses the widget that createControl creates. Each tool is
 * edited in its own modal shell with a nested event loop.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.sc.application.Application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Preferences page for the external tools: adding and editing a tool (its name, what it applies
 * to, its command, file pattern and accelerator), their order, removing tools and going back to
 * the default tools.
 */
final class ExternalToolsPanel implements ConfigurationPage {
    @NotNull
    private final Application application;
    /**
     * Widths are hinted as fractions of this value: a tenth for the description and fields, a
     * twentieth for the list, a fifth for the wildcard hint.
     */
    private final int width;
    @NotNull
    private final DialogParent parent;
    /**
     * Index i here is row i of the list widget; this order is what save passes on.
     */
    private final List<FileOpenSpec> tools = new ArrayList<>();
    /**
     * Null until createControl runs.
     */
    private org.eclipse.swt.widgets.List list;

    ExternalToolsPanel(@NotNull Application application, int width, @NotNull DialogParent parent) {
        this.application = application;
        this.width = width;
        this.parent = parent;
    }

    @Override
    public String getTitle() {
        return ToolDialogTexts.toolsMenuLabel();
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        final Label description = new Label(composite, SWT.WRAP);
        description.setText(ToolDialogTexts.externalToolsDescription());
        final GridData descriptionData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
        // For example, a width of 1000 gives a width hint of 100 pixels for the description.
        descriptionData.widthHint = width / 10;
        description.setLayoutData(descriptionData);
        list = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        // The list fills the first column over six rows, one for each button created below in the
        // second column.
        final GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 6);
        listData.widthHint = width / 20;
        listData.heightHint = 200;
        list.setLayoutData(listData);
        createButton(composite, "Add...", () -> {
            // The id comes from the current time in milliseconds. The tool joins the list only if
            // its dialog ends with OK, so Cancel leaves the list unchanged.
            final FileOpenSpec tool = FileOpenSpec.create("tool" + System.currentTimeMillis(), "", "", FileOpenSpec.FILE_PATH_KEY.getValue());
            // A preset "*" lets the dialog's non-empty pattern check pass unless the user clears
            // the field.
            tool.setFilePattern("*");
            if (edit(tool)) {
                tools.add(tool);
                refreshList(tools.size() - 1);
            }
        });
        createButton(composite, "Edit...", () -> {
            final int index = list.getSelectionIndex();
            // edit changes the tool in place and only on OK; the refresh then shows its new label
            // at the same row.
            if (index >= 0 && edit(tools.get(index))) {
                refreshList(index);
            }
        });
        createButton(composite, "Up", () -> move(-1));
        createButton(composite, "Down", () -> move(1));
        createButton(composite, "Remove", this::removeSelected);
        // Replaces the whole working list without asking; the config changes only when save is
        // called.
        createButton(composite, "Defaults", () -> {
            tools.clear();
            tools.addAll(ToolConfig.createDefaultTools(application));
            refreshList(0);
        });
        return composite;
    }

    void load(@NotNull ToolConfig config) {
        tools.clear();
        tools.addAll(config.getTools());
        refreshList(0);
    }

    void save(@NotNull ToolConfig config) {
        // The new list means later adds, removals and moves in the panel do not change what the
        // config received; the FileOpenSpec objects themselves are shared.
        config.updateTools(new ArrayList<>(tools));
    }

    /**
     * Moves the selected tool by delta rows and keeps it selected. Nothing happens without a
     * selection or at either end of the list.
     */
    private void move(int delta) {
        final int index = list.getSelectionIndex();
        final int target = index + delta;
        if (index < 0 || target < 0 || target >= tools.size()) {
            return;
        }
        // Removing first and then inserting works for both directions. For example, with three
        // tools, index 1 and delta +1 give target 2: after the removal the size is 2, so add(2)
        // appends the tool.
        tools.add(target, tools.remove(index));
        refreshList(target);
    }

    private void removeSelected() {
        final int index = list.getSelectionIndex();
        if (index < 0) {
            return;
        }
        tools.remove(index);
        // The selection stays on the same row, or moves to the new last row. Removing the only
        // tool gives -1, which refreshList ignores.
        refreshList(Math.min(index, tools.size() - 1));
    }

    private void refreshList(int selection) {
        list.removeAll();
        for (FileOpenSpec tool : tools) {
            list.add(tool.getLabel());
        }
        // An out-of-range selection, such as 0 on an empty list, leaves nothing selected.
        if (selection >= 0 && selection < tools.size()) {
            list.select(selection);
        }
    }

    /**
     * Shows the tool's fields in a dialog and, on OK, sets them on the tool; true on OK.
     */
    private boolean edit(@NotNull FileOpenSpec tool) {
        // Child of the Preferences shell and application-modal, so the page cannot be used while
        // the dialog is open.
        final Shell shell = new Shell(list.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        shell.setText("External Tool");
        shell.setLayout(new GridLayout(2, false));
        final Text name = createField(shell, ToolDialogTexts.nameLabel(), tool.getName());
        new Label(shell, SWT.NONE).setText(ToolDialogTexts.appliesToLabel() + ":");
        final Combo appliesTo = new Combo(shell, SWT.READ_ONLY);
        appliesTo.setItems("Files", "Directories", "Files and Directories");
        appliesTo.select(tool.getTargetType().ordinal());
        final Text command = createField(shell, "Command", tool.getFileStarter().getExecutable());
        final Text arguments = createField(shell, "Arguments", tool.getFileStarter().getArguments());
        final Text pattern = createField(shell, "File Pattern", tool.getFilePattern());
        final Label hint = new Label(shell, SWT.WRAP);
        hint.setText(ToolDialogTexts.wildcardHint());
        final GridData hintData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
        hintData.widthHint = width / 5;
        hint.setLayoutData(hintData);
        final KeystrokeBinding keystroke = tool.getKeystroke();
        final Text accelerator = createField(shell, ToolDialogTexts.acceleratorLabel() + " (" + ToolDialogTexts.acceleratorShortcut() + " +)",
                keystroke != null ? String.valueOf((char) keystroke.getKeyCode()) : "");
        // One character only; it is stored with the modifiers added on OK.
        accelerator.setTextLimit(1);
        final Label message = new Label(shell, SWT.WRAP);
        message.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new GridLayout(2, true));
        buttons.setLayoutData(new GridData(SWT.END, SWT.END, false, false, 2, 1));
        // A one-element array lets the OK lambda report its result to this method.
        final boolean[] ok = new boolean[1];
        createButton(buttons, "OK", () -> {
            // The name is checked before the pattern, and only the first problem is shown; the
            // command may stay empty.
            final String problem = name.getText().trim().isEmpty() ? ToolDialogTexts.commandNamePrompt()
                    : pattern.getText().trim().isEmpty() ? ToolDialogTexts.filePatternPrompt() : null;
            if (problem != null) {
                message.setText(problem);
                // Lays the shell out again so the wrapping message gets room; the dialog stays
                // open.
                shell.layout(true, true);
                return;
            }
            tool.setName(name.getText().trim());
            tool.setTargetType(FileTarget.values()[appliesTo.getSelectionIndex()]);
            tool.getFileStarter().setExecutable(command.getText().trim());
            tool.getFileStarter().setArguments(arguments.getText().trim());
            tool.setFilePattern(pattern.getText().trim());
            // An empty field clears the accelerator; otherwise the key is MOD1 + SHIFT plus the
            // lower-cased character.
            tool.setKeystroke(accelerator.getText().isEmpty() ? null : KeystrokeBinding.of(SWT.MOD1 | SWT.SHIFT, Character.toLowerCase(accelerator.getText().charAt(0))));
            ok[0] = true;
            shell.close();
        });
        createButton(buttons, "Cancel", shell::close);
        shell.pack();
        // over the Preferences it is opened from
        final Rectangle area = list.getShell().getBounds();
        // Centred horizontally and a third of the way down. For example, Preferences at x 100 and
        // width 800 with a shell 400 wide gives x = 100 + 200 = 300.
        shell.setLocation(area.x + (area.width - shell.getSize().x) / 2, area.y + (area.height - shell.getSize().y) / 3);
        shell.open();
        final Display display = shell.getDisplay();
        // Blocks until the shell is disposed by OK, Cancel or closing the window; only OK sets
        // ok[0] first.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return ok[0];
    }

    @NotNull
    private Text createField(@NotNull Composite parent, @NotNull String label, @Nullable String value) {
        new Label(parent, SWT.NONE).setText(label + ":");
        final Text text = new Text(parent, SWT.BORDER);
        text.setText(value != null ? value : "");
        final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = width / 10;
        text.setLayoutData(data);
        return text;
    }

    private static void createButton(@NotNull Composite parent, @NotNull String text, @NotNull Runnable action) {
        final Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        button.addListener(SWT.Selection, event -> action.run());
    }
}
