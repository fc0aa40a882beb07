/*
 * Adapts a supplier to WordSetBase: the excluded words are fetched from the supplier on every
 * getExcludedWords call, and the case-sensitivity flag goes to the base.
 */
package norterex;

import java.util.Set;
import java.util.function.Supplier;

class ExclusionWordSet extends WordSetBase {

    final Supplier excludedWords;
    final CommitMessageEditor editor;

    ExclusionWordSet(CommitMessageEditor editor, boolean caseSensitive, Supplier excludedWords) {
        super(caseSensitive);
        this.editor = editor;
        this.excludedWords = excludedWords;
    }

    @Override
    protected Set getExcludedWords() {
        return (Set) this.excludedWords.get();
    }
}
