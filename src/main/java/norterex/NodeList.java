/*
 * Holds an ordered list of child Config nodes stored under one key of a parent Config. Every child
 * it creates shares the list's SettingsLock and SettingsChangeListener, and each structural change
 * notifies that listener. Lookup by key and value, reordering and rebuilding from objects all work
 * on the items list. saveTo and loadFrom convert the list to and from plain lists of maps and
 * strings, keeping a node that holds only an unnamed string as a bare string.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NodeList extends LockedBase implements ConfigNode
{
	private final List<Config> items;
	private final SettingsChangeListener listener;

	public NodeList(@NotNull SettingsLock lock, SettingsChangeListener listener) {
		super(lock);
		this.items = new ArrayList<>();
		this.listener = listener;
	}

	@Override
	public String toString() {
		return "size = " + items.size();
	}

	@Override
	public @NotNull Config addNode() {
		lock.writeLock();
		try {
			Config newChild = new Config(lock, listener);
			items.add(newChild);
			listener.setChanged();
			return newChild;
		}
		finally {
			lock.writeUnlock();
		}
	}

	@Override
	public @NotNull Config insertNode(int index) {
		lock.writeLock();
		try {
			// Valid indexes run from 0 to the current size inclusive, and index == size appends.
			Assertions.check(index >= 0);
			Assertions.check(index <= items.size());

			Config newChild = new Config(lock, listener);
			items.add(index, newChild);
			listener.setChanged();
			return newChild;
		}
		finally {
			lock.writeUnlock();
		}
	}

	@Override
	public void addPart(@NotNull SettingsNode part) {
		lock.writeLock();
		try {
			// The part must be a Config that is not already present; adding the same node a second
			// time fails the check.
			Config req = (Config)part;
			Assertions.check(!items.contains(req));
			// the part must share this list's lock and listener
			Assertions.check(req.lock == lock);
			Assertions.check(req.listener == listener);
			items.add(req);
			listener.setChanged();
		}
		finally {
			lock.writeUnlock();
		}
	}

	@Override
	public void forEachNode(@NotNull Consumer consumer) {
		lock.readLock();
		try {
			for (Config child : items)
				consumer.accept(child);
		}
		finally {
			lock.readUnlock();
		}
	}

	@Override
	public @Nullable SettingsNode getChild(@NotNull String key, @NotNull String value) {
		lock.readLock();
		try {
			return findChild(key, value);
		}
		finally {
			lock.readUnlock();
		}
	}

	@Override
	public @NotNull SettingsNode getOrAddChild(@NotNull String key, @NotNull String value) {
		lock.writeLock();
		try {
			// Returns the first child whose string under the key equals the value. Otherwise a new
			// child holding that one entry is appended, and both addNode and putString notify the
			// listener.
			SettingsNode s = findChild(key, value);
			if (s != null)
				return s;

			Config newChild = addNode();
			newChild.putString(key, value);

			return newChild;
		}
		finally {
			lock.writeUnlock();
		}
	}

	@Override
	public @NotNull List getChildren() {
		lock.readLock();
		try {
			return new ArrayList<>(items);
		}
		finally {
			lock.readUnlock();
		}
	}

	@Override
	public @NotNull List mapChildren(@NotNull SettingsFactory fac) {
		lock.readLock();
		try {
			List accu = new ArrayList(items.size());
			for (SettingsNode req: items) {
				Object element = fac.fromPart(req);
				// Children that the factory maps to null are left out, so the result can be
				// shorter than the list.
				if (element != null)
					accu.add(element);
			}

			return accu;
		}
		finally {
			lock.readUnlock();
		}
	}

	@Override
	public void setChildren(@NotNull Collection parts) {
		lock.writeLock();
		try {
			// all parts must be distinct and already contained in this list
			Set<SettingsNode> unique = new HashSet<>(parts);
			Assertions.check(unique.size() == parts.size());
			unique.removeAll(items);
			Assertions.check(unique.isEmpty());

			// Example: items [a, b, c] with parts [c, a] become [c, a], and b is dropped from the
			// list.
			items.clear();

			for (Object part : parts)
				items.add((Config)part);

			listener.setChanged();
		}
		finally {
			lock.writeUnlock();
		}
	}

	@Override
	public void setChildrenFrom(@NotNull Collection objects, @NotNull PartWriter writer) {
		lock.writeLock();
		try {
			// Existing children are discarded, then each object gets a fresh child from addNode,
			// which the writer fills in order.
			items.clear();
			for (Object object : objects)
				writer.toPart(object, addNode());
			listener.setChanged();
		}
		finally {
			lock.writeUnlock();
		}
	}

	@Override
	public void clearChildren() {
		lock.writeLock();
		try {
			items.clear();
			listener.setChanged();
		}
		finally {
			lock.writeUnlock();
		}
	}

	@Override
	public void removeChild(@NotNull SettingsNode child) {
		lock.writeLock();
		try {
			// Removing a child that is not in the list fails the check before anything changes.
			Assertions.check(items.contains(child));
			items.remove(child);
			listener.setChanged();
		}
		finally {
			lock.writeUnlock();
		}
	}

	@Override
	public boolean isEmpty() {
		lock.readLock();
		try {
			return items.isEmpty();
		}
		finally {
			lock.readUnlock();
		}
	}

	private List<Config> unmodifiableChildren() {
		return Collections.unmodifiableList(items);
	}

	void saveTo(List saveList) {
		// Takes no lock here; it relies on keys and writeMapTo, which call lock.checkReadable.
		for (Config child : unmodifiableChildren()) {
			Set<String> keys = child.keys();

			// a node holding only an unnamed string is saved as that plain string
			Object unnamed;
			if (keys.size() == 1
					&& (unnamed = child.getString("", null)) != null) {
				// Example: a child holding only "" -> "red" is saved as "red", and loadFrom turns
				// "red" back into such a child.
				saveList.add(unnamed);
			}
			else {
				Map saveMap = new LinkedHashMap<>();
				saveList.add(saveMap);
				child.writeMapTo(saveMap);
			}
		}
	}

	void loadFrom(List listToLoad) {
		// Appends to the existing children: each map becomes a new child filled by importEntries,
		// each string becomes a child with that string under the empty key, and any other element
		// throws after the earlier ones were added.
		for (Object o : listToLoad) {
			if (o instanceof Map) {
				//noinspection unchecked
				Map map = (Map)o;
				addNode().importEntries(map);
			}
			else if (o instanceof String) {
				String s = (String)o;
				addNode().putString("", s);
			}
			else {
				throw new IllegalArgumentException(Environment.describe(o));
			}
		}
	}

	private @Nullable SettingsNode findChild(@NotNull String key, @NotNull String value) {
		for (SettingsNode child : items) {
			String current = child.getString(key, null);
			if (value.equals(current))
				return child;
		}

		return null;
	}
}
