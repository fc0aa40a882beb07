/*
 * A tree row painted as a "Load All" link followed by an info note; when set is called with the
 * link's key, the stored callback runs. Every other member does nothing or returns null.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LoadAllTagsItem implements ContextRegistry, Paintable {
	private @NotNull final Runnable onLoadAll;

	public LoadAllTagsItem(@NotNull Runnable onLoadAll) {
		this.onLoadAll = onLoadAll;
	}

	public @Override @Nullable EventHandler getHandler(@NotNull CompositeEventHandler handler) {
		return null;
	}

	public @Override void paint(@NotNull RenderContext context, @NotNull Renderer renderer, @NotNull LastChangedProvider provider) {
		// This link key must equal the one tested in set, or set never runs the callback.
		renderer.writeLink("Load All", "load-all");
		renderer.write(" - not all tags have been loaded for performance reasons", ThemeColors.info);
	}

	public @Override void paintOverlay(@NotNull RenderContext context, @NotNull Renderer renderer, @NotNull LastChangedProvider provider) {
	}

	public @Override @Nullable String getKey() {
		return null;
	}

	public @Override void set(@NotNull String key, @Nullable Object value) {
		// Any other key is ignored, and the value is never used.
		if ("load-all".equals(key)) {
			onLoadAll.run();
		}
	}

	public @Override @Nullable String get(@NotNull String key) {
		return null;
	}

	public @Override void register(@NotNull String key, @Nullable Object value, @NotNull ActionMenuBuilder menuBuilder, @NotNull Control control) {
	}
}
