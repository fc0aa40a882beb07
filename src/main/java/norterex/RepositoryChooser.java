package norterex;

import com.miratra.norterex.LicenseSettings;
import com.miratra.sc.application.Application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The privacy choices about reaching out to the internet: searching for repositories and
 * showing committer images from gravatar.com.
 */
public final class RepositoryChooser {

    private final boolean searchOption;
    @Nullable
    private final String heading;
    private final boolean gravatarOption;
    @NotNull
    private final Application application;
    @Nullable
    private Button searchCheckbox;
    @Nullable
    private Button gravatarCheckbox;

    /**
     * @param searchOption   whether the repository search can be chosen
     * @param heading        a text above the choices, or null for none
     * @param gravatarOption whether the use of gravatar.com can be chosen
     */
    public RepositoryChooser(boolean searchOption, @Nullable String heading, boolean gravatarOption, @NotNull Application application) {
        this.searchOption = searchOption;
        this.heading = heading;
        this.gravatarOption = gravatarOption;
        this.application = application;
    }

    /**
     * Creates the choices; further rows can be added to the returned grid.
     */
    @NotNull
    public GridBuilder createPanel(@NotNull Composite parent) {
        final GridBuilder grid = GridBuilder.create(parent);
        if (heading != null) {
            grid.add(FieldFactory.create(heading, parent.getFont(), parent), grid.newRow(), 0);
        }
        if (searchOption) {
            searchCheckbox = new Button(parent, SWT.CHECK);
            searchCheckbox.setText("Search for repositories on this computer");
            grid.add(searchCheckbox, grid.newRow(), 0);
        }
        if (gravatarOption) {
            gravatarCheckbox = new Button(parent, SWT.CHECK);
            gravatarCheckbox.setText("Show committer images from gravatar.com");
            grid.add(gravatarCheckbox, grid.newRow(), 0);
        }
        return grid;
    }

    /**
     * Shows the choices stored in the settings; an unset choice shows as not chosen.
     */
    public void bind(@NotNull LicenseSettings settings) {
        if (searchCheckbox != null) {
            searchCheckbox.setSelection(Boolean.TRUE.equals(settings.getSearchEnabled()));
        }
        if (gravatarCheckbox != null) {
            gravatarCheckbox.setSelection(Boolean.TRUE.equals(settings.getGravatarEnabled()));
        }
    }

    public void setFocusGroup(@NotNull TabOrderGroup focusGroup) {
        if (searchCheckbox != null) {
            focusGroup.add(searchCheckbox);
        }
        if (gravatarCheckbox != null) {
            focusGroup.add(gravatarCheckbox);
        }
    }

    /**
     * Stores the choices in the settings.
     */
    public void save(@NotNull LicenseSettings settings) {
        if (searchCheckbox != null && !searchCheckbox.isDisposed()) {
            settings.setSearchEnabled(searchCheckbox.getSelection());
        }
        if (gravatarCheckbox != null && !gravatarCheckbox.isDisposed()) {
            settings.setGravatarEnabled(gravatarCheckbox.getSelection());
        }
    }

    @NotNull
    public Application getApplication() {
        return application;
    }
}
