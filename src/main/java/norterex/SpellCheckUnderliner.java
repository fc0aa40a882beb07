/*
 * Underlines misspelled words in a StyledText. Modify and caret events, and paints while a refresh
 * is pending, schedule a delayed job that calls refresh. refresh runs the spell checker over the
 * whole text and hands the resulting items to UnderlineStyler. refresh and findItemAt share the
 * items list under the instance lock.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;

public final class SpellCheckUnderliner {
	private final List items;
	private final DialogParent settings;
	private final SpellCheckProvider spellCheckProvider;
	private final StyledText textWidget;
	private final RangeStyler underliner;
	private boolean pendingRefresh;

	public static void install(@NotNull SpellCheckProvider spellCheckProvider, @NotNull StyledText textWidget, @NotNull DialogParent settings) {
		// The instance is not returned; the widget listeners added by the constructor keep it
		// reachable.
		new SpellCheckUnderliner(spellCheckProvider, textWidget, settings);
	}

	private SpellCheckUnderliner(@NotNull SpellCheckProvider spellCheckProvider, @NotNull StyledText textWidget, @NotNull DialogParent settings) {
		items = new ArrayList();
		this.spellCheckProvider = spellCheckProvider;
		this.textWidget = textWidget;
		this.settings = settings;
		final SpellCheckRefreshJob refreshJob = new SpellCheckRefreshJob(this, 200, true, textWidget);
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				// Paint events only trigger a refresh that was postponed while hidden.
				if (event.type != SWT.Paint || pendingRefresh) {
					refreshJob.schedule();
				}
			}
		};
		textWidget.addListener(SWT.Modify, listener);
		textWidget.addListener(ST.CaretMoved, listener);
		textWidget.addListener(SWT.Paint, listener);
		SpellCheckRegistry.register(spellCheckProvider, this, settings);
		Color waveColor = textWidget.getDisplay().getSystemColor(SWT.COLOR_RED);
		underliner = new UnderlineStyler(this, this.textWidget, waveColor);
	}

	/**
	 * Returns the first item whose range holds offset, with the start inclusive and the end
	 * exclusive: for an item spanning 4 to 9, offset 4 finds it and offset 9 does not.
	 */
	synchronized @Nullable SpellCheckItem findItemAt(int offset) {
		Iterator itemIterator = items.iterator();

		SpellCheckItem result;
		do {
			if (!itemIterator.hasNext()) {
				return null;
			}

			result = (SpellCheckItem)itemIterator.next();
		} while(result.getStart() > offset || offset >= result.getEnd());

		return result;
	}

	@NotNull StyledText getTextWidget() {
		return textWidget;
	}

	public synchronized void refresh() {
		int offset = textWidget.getCaretOffset();
		// Whether the caret sat in a flagged word is read before the list is cleared; a negative
		// caret offset is clamped to 0.
		boolean hasCursorWord = hasItemAt(Math.max(0, offset));
		items.clear();
		SpellChecker checker = spellCheckProvider.supplySpellCheck();
		// Without a checker, or while the widget is hidden, the list stays empty and no underlines
		// are applied; the hidden case sets the flag the Paint listener waits for.
		if (checker == null) {
			return;
		} else if (!textWidget.isVisible()) {
			pendingRefresh = true;
		} else {
			pendingRefresh = false;
			// Each visible refresh asks the checker's scheduler to refresh again later, unless the
			// widget has been disposed by then.
			checker.getScheduler().schedule(settings, new Runnable() {
				public void run() {
					if (!textWidget.isDisposed()) {
						refresh();
					}
				}
			});
			Iterator checkIterator = checker.check(textWidget.getText()).iterator();

			while(true) {
				SpellCheckItem item;
				boolean cursorInside;
				// The word at the caret is only flagged if it was already flagged before.
				do {
					if (!checkIterator.hasNext()) {
						applyUnderlines();
						return;
					}

					item = (SpellCheckItem)checkIterator.next();
					// Here the start is exclusive and the end inclusive, unlike findItemAt. For a
					// word spanning 4 to 9 with the caret at 9, hasItemAt(9) was false, so a word
					// being typed at its end stays unflagged; with the caret at 4, the word is
					// flagged.
					cursorInside = item.getStart() < offset && offset <= item.getEnd();
				} while(!hasCursorWord && cursorInside);

				items.add(item);
			}
		}
	}

	private boolean hasItemAt(int offset) {
		return findItemAt(offset) != null;
	}

	private void applyUnderlines() {
		underliner.apply(items);
	}
}
