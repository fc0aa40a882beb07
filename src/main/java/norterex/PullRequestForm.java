package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dialog of a hosting provider's Create Pull Request: the user picks the target branch and
 * enters title and description (and, where the provider has drafts, whether it is one); Create
 * hands them on.
 */
final class PullRequestForm {
    /** What Create hands on: the target branch, title, description (null when empty) and draft flag. */
    interface Submit {
        void create(@NotNull RemoteBranch target, @NotNull String title, @Nullable String body, boolean draft);
    }

    private PullRequestForm() {
    }

    static void open(@NotNull String title, @NotNull Set targets, @NotNull RefName3 branch, @Nullable String message, boolean drafts, @NotNull Submit submit) {
        final List<RemoteBranch> branches = new ArrayList<>((Set<RemoteBranch>) targets);
        branches.sort((left, right) -> left.getBranch().getShortName().compareTo(right.getBranch().getShortName()));

        final Display display = Display.getDefault();
        final Shell owner = display.getActiveShell();
        final Shell shell = owner != null
                ? new Shell(owner, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE)
                : new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        shell.setText(title);
        shell.setLayout(new GridLayout(2, false));

        new Label(shell, SWT.NONE).setText(branch.getShortName() + " \u21d2");
        final Combo targetCombo = new Combo(shell, SWT.READ_ONLY);
        for (RemoteBranch target : branches) {
            targetCombo.add(target.getRepository().getFullName() + ": " + target.getBranch().getShortName());
        }
        if (!branches.isEmpty()) {
            targetCombo.select(0);
        }
        targetCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        new Label(shell, SWT.NONE).setText("Title:");
        final Text titleText = new Text(shell, SWT.BORDER | SWT.SINGLE);
        titleText.setText(message != null ? message : "");
        final GridData titleData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        titleData.widthHint = 450;
        titleText.setLayoutData(titleData);

        final Label bodyLabel = new Label(shell, SWT.NONE);
        bodyLabel.setText("Description:");
        bodyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        final Text bodyText = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        final GridData bodyData = new GridData(SWT.FILL, SWT.FILL, true, true);
        bodyData.heightHint = 120;
        bodyText.setLayoutData(bodyData);

        final Button draft;
        if (drafts) {
            new Label(shell, SWT.NONE);
            draft = new Button(shell, SWT.CHECK);
            draft.setText("Create as draft");
        } else {
            draft = null;
        }

        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new GridLayout(2, true));
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
        final Button create = new Button(buttons, SWT.PUSH);
        create.setText("Create");
        create.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final Button cancel = new Button(buttons, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        create.setEnabled(!branches.isEmpty() && !titleText.getText().trim().isEmpty());
        titleText.addListener(SWT.Modify, e -> create.setEnabled(!branches.isEmpty() && !titleText.getText().trim().isEmpty()));

        create.addListener(SWT.Selection, e -> {
            final RemoteBranch target = branches.get(targetCombo.getSelectionIndex());
            final String name = titleText.getText().trim();
            final String body = bodyText.getText().trim().isEmpty() ? null : bodyText.getText();
            final boolean asDraft = draft != null && draft.getSelection();
            shell.close();
            submit.create(target, name, body, asDraft);
        });
        cancel.addListener(SWT.Selection, e -> shell.close());
        shell.setDefaultButton(create);

        shell.pack();
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }
}
