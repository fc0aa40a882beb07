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
public final class TabOrderGroup {

    private static TabOrderGroup current;

    private final List<Object> members = new ArrayList<>();

    private TabOrderGroup() {
    }

    /**
     * A new group, which also becomes the current one.
     */
    @NotNull
    public static synchronized TabOrderGroup create() {
        current = new TabOrderGroup();
        return current;
    }

    /**
     * The group created last, or a new one if there is none yet.
     */
    @NotNull
    public static synchronized TabOrderGroup current() {
        if (current == null) {
            current = new TabOrderGroup();
        }
        return current;
    }

    @NotNull
    public static TabOrderGroup getInstance() {
        return current();
    }

    @NotNull
    public static TabOrderGroup defaultGroup() {
        return current();
    }

    public void add(@NotNull Widget widget) {
        members.add(widget);
    }

    @NotNull
    public TabOrderGroup createSubGroup() {
        TabOrderGroup group = new TabOrderGroup();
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
            } else if (member instanceof TabOrderGroup) {
                result.addAll(((TabOrderGroup) member).controls());
            }
        }
        return result;
    }
}
