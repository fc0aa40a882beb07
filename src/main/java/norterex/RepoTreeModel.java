package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions of a tools menu and the labels they are listed with.
 */
public interface RepoTreeModel {

    @NotNull
    Set getActions();

    /**
     * The label of the action in the menu; null to use the action's own label.
     */
    @Nullable
    String getLabel(@NotNull ActionBase action);
}
