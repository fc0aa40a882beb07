/*
 * Base for wrapping another RefChangeListener. Every method, from onRefChanged and drawNode to
 * each color getter, passes its arguments unchanged to the delegate, so a subclass overrides only
 * what it alters. unwrap strips nested wrappers down to the first delegate that is not a
 * ForwardingColorScheme.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Can be extended to compose other {@link Theme} implementations.<p>
 *
 * All calls are forwarded to the delegate. {@link #unwrap(Theme)} follows the chain of
 * delegates down to the innermost theme.
 */
public abstract class ForwardingColorScheme implements RefChangeListener {

	private final RefChangeListener delegate;

	/**
	 * Recurses once per wrapper layer: A wrapping B wrapping plain C yields C, and a listener that
	 * is not a wrapper comes back as is.
	 */
	public static RefChangeListener unwrap (@NotNull RefChangeListener theme) {
		if (!(theme instanceof ForwardingColorScheme)) {
			return theme;
		}
		return unwrap(((ForwardingColorScheme) theme).delegate);
	}

	/**
	 * An override in a subclass affects only calls made on the wrapper; calls the delegate makes
	 * on itself still use the delegate's own methods.
	 */
	protected ForwardingColorScheme (@NotNull RefChangeListener delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onRefChanged (GraphModel graph) {
		this.delegate.onRefChanged(graph);
	}

	@Override
	public void drawNode (DrawContext viewport, List ref, boolean addHighlight, boolean hasFocus, DrawOptions renderer) {
		this.delegate.drawNode(viewport, ref, addHighlight, hasFocus, renderer);
	}

	@NotNull
	@Override
	public Color colorFor (@NotNull GraphCell cell, @NotNull StyleKey key, boolean hasFocus) {
		return this.delegate.colorFor(cell, key, hasFocus);
	}

	@NotNull
	@Override
	public Color getBackground () {
		return this.delegate.getBackground();
	}

	@NotNull
	@Override
	public Color getTextColor (@NotNull GraphCell cell, boolean hasFocus) {
		return this.delegate.getTextColor(cell, hasFocus);
	}

	@NotNull
	@Override
	public Color getStyledColor (@NotNull GraphCell cell, boolean selected, boolean hasFocus) {
		return this.delegate.getStyledColor(cell, selected, hasFocus);
	}

	@NotNull
	@Override
	public Color getSelectionColor (boolean hasFocus) {
		return this.delegate.getSelectionColor(hasFocus);
	}

	@NotNull
	@Override
	public Color getForeground () {
		return this.delegate.getForeground();
	}

	@Nullable
	@Override
	public Color getHighlight (@NotNull GraphCell cell, boolean hasFocus) {
		return this.delegate.getHighlight(cell, hasFocus);
	}

	@NotNull
	@Override
	public Color getBorder () {
		return this.delegate.getBorder();
	}

	@NotNull
	@Override
	public Color getAccent () {
		return this.delegate.getAccent();
	}
}
