/*
 * Creates labeled text inputs for repository URLs: each is filled with the given URL, and its
 * tooltip names the repository path that relative local paths refer to; create is createWithLabel
 * with the label "URL".
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text fields for repository URLs; a relative local path is taken relative to the repository.
 */
public final class UrlFields {

    private UrlFields() {
    }

    @NotNull
    public static LabeledTextInput create(@Nullable String url, @NotNull Path repositoryPath, @NotNull Composite parent) {
        return createWithLabel("URL", url, repositoryPath, parent);
    }

    @NotNull
    public static LabeledTextInput createWithLabel(@NotNull String label, @Nullable String url, @NotNull Path repositoryPath,
                                                    @NotNull Composite parent) {
        final LabeledTextInput field = new LabeledTextInput(label, false, parent);
        // A null URL is passed on as is; how the field then shows it is up to LabeledTextInput.
        field.setText(url);
        field.getControl().setToolTipText("A remote URL, or a local path; relative paths are relative to " + repositoryPath);
        return field;
    }
}
