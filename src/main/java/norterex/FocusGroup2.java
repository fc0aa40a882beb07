package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * The keyboard focus order of a set of controls: apply() makes the Tab key visit them in the order
 * they were added, before the other controls of their parent. A sub group takes its place in the
 * order of its parent group. Widgets that cannot take the focus (menu items) are kept but have no
 * place in the order.
 */
public final class FocusGroup2 {

    private static FocusGroup2 current;

    private final List<Object> members = new ArrayList<>();

    private FocusGroup2() {
    }

    /**
     * A new group, which also becomes the current one.
     */
    @NotNull
    public static synchronized FocusGroup2 create() {
        current = new FocusGroup2();
        return current;
    }

    /**
     * The group created last, or a new one if there is none yet.
     */
    @NotNull
    public static synchronized FocusGroup2 current() {
        if (current == null) {
            current = new FocusGroup2();
        }
        return current;
    }

    @NotNull
    public static FocusGroup2 getInstance() {
        return current();
    }

    @NotNull
    public static FocusGroup2 defaultGroup() {
        return current();
    }

    public void add(@NotNull Widget widget) {
        members.add(widget);
    }

    @NotNull
    public FocusGroup2 createSubGroup() {
        FocusGroup2 group = new FocusGroup2();
        members.add(group);
        return group;
    }

    /**
     * Sets the tab order of every parent composite: its controls of this group first, in the
     * order they were added, then its other controls in their current order.
     */
    public void apply() {
        Map<Composite, List<Control>> byParent = new LinkedHashMap<>();
        for (Control control : controls()) {
            if (control.isDisposed() || control.getParent() == null) {
                continue;
            }
            byParent.computeIfAbsent(control.getParent(), parent -> new ArrayList<>()).add(control);
        }
        for (Map.Entry<Composite, List<Control>> entry : byParent.entrySet()) {
            List<Control> order = new ArrayList<>(entry.getValue());
            for (Control other : entry.getKey().getTabList()) {
                if (!order.contains(other)) {
                    order.add(other);
                }
            }
            entry.getKey().setTabList(order.toArray(new Control[0]));
        }
    }

    public void build() {
        apply();
    }

    public void run() {
        apply();
    }

    public void finish() {
        apply();
    }

    public void activate() {
        apply();
    }

    @NotNull
    private List<Control> controls() {
        List<Control> result = new ArrayList<>();
        for (Object member : members) {
            if (member instanceof Control) {
                result.add((Control) member);
            } else if (member instanceof FocusGroup2) {
                result.addAll(((FocusGroup2) member).controls());
            }
        }
        return result;
    }
}
