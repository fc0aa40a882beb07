/*
 * Paints one path entry of the branch tree as plain text, with no event handler and no overlay;
 * its key and string form are the path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PathItem implements Paintable {
	private final String path;

	public PathItem(@NotNull String path) {
		this.path = path;
	}

	@Override
	@Nullable
	public EventHandler getHandler(@NotNull CompositeEventHandler renderer) {
		return null;
	}

	@Override
	public void paint(@NotNull RenderContext context, @NotNull Renderer renderer, @NotNull LastChangedProvider state) {
		// A trailing slash is painted separately in ThemeColors.info, so "feature/" shows
		// "feature" followed by a colored "/".
		if (this.path.endsWith("/")) {
			renderer.append(this.path.substring(0, this.path.length() - 1));
			renderer.append("/", ThemeColors.info);
		} else {
			renderer.append(this.path);
		}

	}

	@Override
	public void paintOverlay(@NotNull RenderContext context, @NotNull Renderer target, @NotNull LastChangedProvider changeSet) {
	}

	@Override
	@Nullable
	public String getKey() {
		return this.path;
	}

	@Override
	public String toString() {
		return this.path;
	}

	public String getPath() {
		return this.path;
	}
}
