/*
 * Dialog that lists commits from the log and lets the user pick one whose message is reused. On OK
 * the selected commit's message loses one trailing newline, is normalized with TextNormalizer and
 * kept for getMessage; before OK getMessage returns null.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class SelectLogMessageDialog extends AbstractLogChooser {
    private String message;

    public SelectLogMessageDialog(@NotNull final RootedRepository repository, @NotNull final RepositoryConfig repositoryConfig, @NotNull final LogChooserContext context, @NotNull final DialogParent parent) {
        super(repository,
                repositoryConfig, "sgCommitSelectMessageFromLog",
                DialogDefaults.title(), DialogDefaults.icon(),
                null, context, parent);

        setHelpId(DialogDefaults.helpId());

        getOptionsPanel().applyLayout(DialogDefaults.layout());
        getListPanel().invalidate();

        configureDialog("git.commit.selectFromLog", 640, context.getConfig().getHelpTopic());
    }

    @Override
    protected void setup(final CommitListPanel panel) throws ValidationException {
        panel.findSingleItem("Select the commit whose message should be used.");
    }

    @Override
    @NotNull
    protected Control createDialogArea(@NotNull final Composite panel) {
        final Composite parent = Widgets.createPanel(panel);
        final Control messagePanel = createPanel(parent);

        final GridBuilder builder = GridBuilder.create(parent);
        builder.initialize();

        builder.add(messagePanel, builder.getWidth(), 0);

        final TabOrderGroup focusGroup = TabOrderGroup.create();
        layoutToolbar(focusGroup);

        return parent;
    }

    @Override
    protected void onOk() {
        // assertNotNull turns an empty selection or a commit without a message into a failure here
        // rather than later.
        message = Checks.assertNotNull(getListPanel().getSingleSelection()).getMessage();
        Checks.assertNotNull(message);
        // Only one trailing newline is removed, so "msg\n\n" still keeps one line break going into
        // normalization.
        if (message.endsWith("\n")) {
            message = message.substring(0, message.length() - 1);
        }
        message = TextNormalizer.normalize(message);
        super.onOk();
    }

    public String getMessage() {
        // Null until OK has been pressed.
        return message;
    }
}
