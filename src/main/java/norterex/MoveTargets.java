package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The entries of the "Move To" menu for the selected repositories and groups: the top level, a
 * separator (null), then every group depth-first by name.
 */
final class MoveTargets {

    private MoveTargets() {
    }

    /**
     * @return the move actions; a null entry stands for a separator. Empty when nothing is
     * selected.
     */
    @NotNull
    static List<ToolAction> collect(@NotNull RepositoryModel model, @NotNull RepositoryGrouping grouping,
                                    @NotNull DialogParent parent) {
        final List<ToolAction> targets = new ArrayList<>();
        final RefSummary selection = model.getState();
        if (selection.getRefCount() == 0 && selection.getRemoteCount() == 0) {
            return targets;
        }

        targets.add(new MoveToGroupAction(model, grouping, null));
        final List groups = grouping.getGroupsSorted(Comparator.comparing(RepositoryGroup::getName, String.CASE_INSENSITIVE_ORDER));
        if (!groups.isEmpty()) {
            targets.add(null);
        }
        for (final Object group : groups) {
            targets.add(new MoveToGroupAction(model, grouping, (RepositoryGroup) group));
        }
        return targets;
    }

    /**
     * Moves the selected repositories and groups into one group, or to the top level.
     */
    private static final class MoveToGroupAction extends ToolAction<RepositoryModel> {

        @NotNull
        private final RepositoryGrouping grouping;
        @Nullable
        private final RepositoryGroup target;

        MoveToGroupAction(@NotNull RepositoryModel model, @NotNull RepositoryGrouping grouping, @Nullable RepositoryGroup target) {
            super(model);
            this.grouping = grouping;
            this.target = target;
            setText(target != null ? target.getName() : "Top Level");
            reload();
        }

        /**
         * Enabled unless every selected node is already in the target, or a selected group would
         * be moved into itself or one of its subgroups.
         */
        @Override
        protected boolean isEnabled(@NotNull RepositoryModel model) {
            final RefSummary selection = model.getState();
            boolean moves = false;
            for (final Object group : selection.getRemotes()) {
                if (group == target || (target != null && grouping.getAncestors(target).contains(group))) {
                    return false;
                }
                moves |= !Objects.equals(grouping.getParent((RepositoryGroup) group), target);
            }
            for (final Object repository : selection.getRefs()) {
                moves |= !Objects.equals(grouping.getParent((RepositoryNode) repository), target);
            }
            return moves;
        }

        @Override
        protected void applyTo(@NotNull RepositoryModel model) {
            final RefSummary selection = model.getState();
            grouping.runWrite(() -> {
                for (final Object group : selection.getRemotes()) {
                    grouping.moveGroup((RepositoryGroup) group, target);
                }
                for (final Object repository : selection.getRefs()) {
                    grouping.moveRepository((StoredRepository) repository, target);
                }
            });
        }
    }
}
