/*
 * Tracks, for a fixed list of keys, how many times each key has been switched on, and drives a
 * RevisionListPanel from those counts. The panel is told busy when the first key becomes active
 * and idle when the last one stops. It shows the title and subtitle of the first active key in
 * list order. Counts and texts change under the object's lock, and the panel is called only after
 * that lock is released.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class ActiveCounter {
    /**
     * Holds one state per key from the constructor's list; setActive, setTitle and setSubtitle
     * look their key up here and expect to find it.
     */
    private final Map<Object, ActiveState> states;
    private final RevisionListPanel listener;
    /**
     * Its order decides which active key supplies the texts shown on the panel.
     */
    private final List keys;

    public ActiveCounter(RevisionListPanel actionlistener, List list) {
        this.listener = actionlistener;
        this.keys = list;

        this.states = new HashMap();

        // A key repeated in the list ends up with a single state, because the later put replaces
        // the earlier one.
        for (Iterator iterator = this.keys.iterator(); iterator.hasNext();) {
            Object obj = iterator.next();
            this.states.put(obj, new ActiveState());
        }
    }

    public void setActive(boolean flag, Object obj) {
        Boolean flag1 = null;
        boolean flag2 = false;
        boolean flag3 = false;

        ActiveState activeState;
        synchronized (this) {
            flag2 = countActive(this.states) > 0;

            // A key can be switched on several times and stays active until as many false calls
            // balance the true ones; for example true, true, false leaves a count of 1, still
            // active.
            Assertions.nonNull(this.states.get(obj)).count += flag ? 1 : -1;

            flag3 = countActive(this.states) > 0;

            // Busy state is reported only when it switches
            if (!flag2 && flag3) {
                flag1 = Boolean.TRUE;
            } else if (flag2 && !flag3) {
                flag1 = Boolean.FALSE;
            }

            activeState = this.findActive();
        }

        // Example: with keys A and B idle, setActive(true, A) moves the number of active keys from
        // 0 to 1, so setBusy(TRUE) is called; a following setActive(true, B) changes no busy
        // state.
        if (flag1 != null) {
            this.listener.setBusy(flag1);
        }
        // When no key is left active, the texts keep their old values and only setBusy(FALSE)
        // reports the change.
        if (activeState != null) {
            this.listener.setPendingText(activeState.title);
            this.listener.setDetailText(activeState.subtitle);
        }
    }

    public void setTitle(@Nullable String s, Object obj) {
        ActiveState activeState;
        synchronized (this) {
            Assertions.nonNull(this.states.get(obj)).title = s;
            activeState = this.findActive();
        }
        if (activeState != null) {
            this.listener.setPendingText(activeState.title);
            this.listener.setDetailText(activeState.subtitle);
        }
    }

    public void setSubtitle(@Nullable String s, Object obj) {
        ActiveState activeState;
        synchronized (this) {
            Assertions.nonNull(this.states.get(obj)).subtitle = s;
            activeState = this.findActive();
        }
        if (activeState != null) {
            this.listener.setPendingText(activeState.title);
            this.listener.setDetailText(activeState.subtitle);
        }
    }

    /**
     * Walks the keys in list order and returns the first state with a positive count, so when A
     * and B are both active A's texts win; returns null when none is active.
     */
    @Nullable
    private ActiveState findActive() {
        for (Iterator iterator = this.keys.iterator(); iterator.hasNext();) {
            Object obj = iterator.next();
            ActiveState activeState = this.states.get(obj);
            if (activeState.count > 0)
                return activeState;
        }

        return null;
    }

    /**
     * Counts the entries with a positive count; a count pushed below zero by extra false calls
     * counts as inactive.
     */
    private static int countActive(Map map) {
        int i = 0;
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (((ActiveState) map.get(obj)).count > 0)
                i++;
        }
        return i;
    }
}
