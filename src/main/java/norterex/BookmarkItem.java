/*
 * Tree entry for one bookmark. It labels itself by the bookmark's name and reports the current
 * flag as local. When painted, it adds the bookmark's count and, if a log entry is known, its
 * author.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BookmarkItem extends RefNode {

	private final Bookmark bookmark;
	private final boolean current;
	private final LogEntry commitInfo;

	public BookmarkItem(final @NotNull Bookmark bookmark, final boolean current, final @Nullable LogEntry commitInfo) {
		// The log entry may be null; painting then leaves out the author part.
		super(bookmark.getName(), commitInfo);
		this.bookmark = bookmark;
		this.current = current;
		this.commitInfo = commitInfo;
	}

	@Override
	public String getLabel() {
		// The type word and the name are joined by a NUL character.
		return "bookmark\0" + bookmark.getName().getName();
	}

	@Override
	public boolean isLocal() {
		return current;
	}

	@Override
	@Nullable
	public EventHandler getHandler(final @NotNull CompositeEventHandler handler) {
		// Only the current bookmark enables the first handler before the active one is returned;
		// for the others the handler is left as is.
		if (current) {
			handler.setFirstEnabled(true);
		}
		return handler.getActive();
	}

	@Override
	public void paint(final @NotNull RenderContext context, final @NotNull Renderer renderer, final @NotNull LastChangedProvider provider) {
		super.paint(context, renderer, provider);
		writeCount(bookmark.getCount(), renderer);
		if (commitInfo != null) {
			// Prints, for example, " (on " followed by the author's name and ")".
			renderer.write(" (on ");
			renderer.write(commitInfo.getAuthor().getName());
			renderer.write(")");
		}
	}

	@Override
	protected void collectRenderers(final @NotNull RenderContext context, final @NotNull Renderer renderer, final @NotNull LastChangedProvider provider, final List renderers) {
	}

	@NotNull
	public Bookmark getBookmark() {
		return bookmark;
	}
}
