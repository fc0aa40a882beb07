/*
 * Relays a view controller's events to two separate listener sets: after bind, the controller's
 * change events reach the listeners added with addListener, and its dispose event reaches only the
 * dispose listeners. Both sets are always given the fixed source object passed to the constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ControllerEventForwarder {
	private final ChangeNotifier listeners;
	private final ChangeNotifier disposeListeners;
	private final Object source;

	public ControllerEventForwarder(@NotNull Object source) {
		this.listeners = new ChangeNotifier();
		this.disposeListeners = new ChangeNotifier();
		this.source = source;
	}

	public void addListener(ObjectChangeListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(ObjectChangeListener listener) {
		this.listeners.removeListener(listener);
	}

	public void addDisposeListener(ObjectChangeListener listener) {
		this.disposeListeners.add(listener);
	}

	public void bind(ViewController controller) {
		// On dispose only the dispose listeners are notified.
		controller.onDispose((Runnable) () -> {
			this.disposeListeners.notifyListeners(this.source);
		});
		// The object the controller reports is dropped, so listeners learn that something changed
		// but get the forwarder's source instead.
		controller.onChange((ObjectChangeListener) (object) -> {
			this.listeners.notifyListeners(this.source);
		});
	}
}
