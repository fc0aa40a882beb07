/*
 * Keeps listeners in a copy-on-write list, so adding one while another thread iterates never
 * disturbs that iteration; each iteration walks a snapshot taken when it began.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Listeners that may be added and iterated from any thread.
 */
public final class ListenerList implements Iterable<Object> {

    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public void add(@NotNull Object listener) {
        listeners.add(listener);
    }

    @NotNull
    @Override
    public Iterator<Object> iterator() {
        return listeners.iterator();
    }
}
