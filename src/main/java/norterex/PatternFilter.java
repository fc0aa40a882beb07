package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Allows to filter the model by matching nodes to a pattern.
 */
public abstract class PatternFilter implements FilterSource, BuilderFactory {

	private final List listeners;
	private final ModelView model;
	private String pattern;
	private boolean ignoreCase;

	private String lastText; // the text of the model during the last run
	private Predicate matcher;

	protected abstract void onModelChanged (ModelView model);

	/**
	 * Hook to add custom filtering.
	 */
	protected abstract void applyFilter (FilterRequest sink, ModelView model);

	/**
	 * Hook to update any data structures once the pattern or filter criteria changed.
	 */
	protected abstract void update (@Nullable String pattern, @Nullable Predicate matcher, @NotNull ModelView model);

	protected PatternFilter (@NotNull ModelView model) {
		this.model = model;
		this.listeners = new ArrayList();

		// Called from the constructor before subclass fields are initialised, so overrides must
		// not rely on them.
		onModelChanged(model);
	}

	@Override
	public final void setPattern (@Nullable String pattern, boolean ignoreCase, boolean runUpdate) {
		// Going from null to null changes nothing, so the method returns early even if ignoreCase
		// or the model text differ.
		if (pattern == null && this.pattern == null) {
			// Pattern is null/'empty'. The filter by default has no condition, no need to update
			return;
		}
		String curText = this.model.getText();
		// Reruns also when only the model text changed, because the matcher result may differ for
		// new text.
		if (Objects.equals(pattern, this.pattern) && ignoreCase == this.ignoreCase && Objects.equals(lastText, curText)) {
			// no state changed
			return;
		}
		this.pattern = pattern;
		this.ignoreCase = ignoreCase;
		// The text is remembered so the next call can tell whether the model changed.
		this.lastText = curText;

		// A null pattern clears the matcher, which makes isEmpty return true.
		this.matcher = this.pattern != null ? RegexFactory.get(ignoreCase).createPattern(pattern) : null;

		// Subclasses see the new pattern before listeners are notified, so listeners observe
		// updated state.
		update(this.pattern, this.matcher, this.model);
		notifyListeners(runUpdate);
	}

	public boolean isEmpty () {
		return this.matcher == null;
	}

	public final void addListener (@NotNull DataChangeListener l) {
		this.listeners.add(l);
	}

	public final void filter (@NotNull FilterRequest request) {
		applyFilter(request, this.model);
	}

	public ModelView getModel () {
		return this.model;
	}

	protected final void notifyListeners (boolean asap) {
		// Listeners are notified in the order they were added.
		for (Iterator i = this.listeners.iterator(); i.hasNext();) {
			((DataChangeListener) i.next()).fireChanged(asap);
		}
	}
}
