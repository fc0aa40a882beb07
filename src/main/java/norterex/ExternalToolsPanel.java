package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.sc.application.Application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Preferences page for the external tools: their order, removing tools and going back to the
 * default tools.
 */
final class ExternalToolsPanel implements ConfigurationPage {
    @NotNull
    private final Application application;
    private final int width;
    @NotNull
    private final DialogParent parent;
    private final List<FileOpenSpec> tools = new ArrayList<>();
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
        descriptionData.widthHint = width;
        description.setLayoutData(descriptionData);
        list = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        final GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4);
        listData.widthHint = width / 2;
        listData.heightHint = 200;
        list.setLayoutData(listData);
        createButton(composite, "Up", () -> move(-1));
        createButton(composite, "Down", () -> move(1));
        createButton(composite, "Remove", this::removeSelected);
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
        config.updateTools(new ArrayList<>(tools));
    }

    private void move(int delta) {
        final int index = list.getSelectionIndex();
        final int target = index + delta;
        if (index < 0 || target < 0 || target >= tools.size()) {
            return;
        }
        tools.add(target, tools.remove(index));
        refreshList(target);
    }

    private void removeSelected() {
        final int index = list.getSelectionIndex();
        if (index < 0) {
            return;
        }
        tools.remove(index);
        refreshList(Math.min(index, tools.size() - 1));
    }

    private void refreshList(int selection) {
        list.removeAll();
        for (FileOpenSpec tool : tools) {
            list.add(tool.getName());
        }
        if (selection >= 0 && selection < tools.size()) {
            list.select(selection);
        }
    }

    private static void createButton(@NotNull Composite parent, @NotNull String text, @NotNull Runnable action) {
        final Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        button.addListener(SWT.Selection, event -> action.run());
    }
}
