/*
 * Spell checker for the commit editor that removes suggestions matching a path piece of the
 * editor's excluded files. The excluded set is fetched from the editor's supplier and split again
 * on each lookup, with no caching between calls.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class ExclusionSpellChecker extends SpellCheckerBase {

    final CommitMessageEditor editor;

    protected ExclusionSpellChecker(CommitMessageEditor editor, SpellCheckDictionary dictionary) {
        super(dictionary);
        this.editor = editor;
    }

    /**
     * Returns the spelling suggestions for the specified word, without the words found in the excluded paths.
     */
    @Override
    public List getSuggestions(String word) {
        List list = super.getSuggestions(word);
        // Returns the base list unchanged when no supplier is set or there are no suggestions.
        // Otherwise entries are removed from that same list through its iterator, so the base must
        // return a mutable list.
        if ((this.editor.excludedWordsSupplier == null) || list.size() <= 0) {
            return list;
        }

        Set set = collectWords((Set) this.editor.excludedWordsSupplier.get());
        Iterator it = list.iterator();
        while (it.hasNext()) {
            SpellSuggestion spellSuggestion = (SpellSuggestion) it.next();
            if (set.contains(spellSuggestion.getWord())) {
                it.remove();
            }
        }
        return list;
    }

    /**
     * Each element is cast to RepoPath, and its path is split with the delimiter string "/." while
     * only non-empty pieces are kept.
     */
    private Set collectWords(Collection collection) {
        Set set = new HashSet<>();
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            RepoPath file = (RepoPath) it.next();
            for (String value : StringHelpers.split(file.getPath(), "/.", false)) {
                if (value.length() > 0) {
                    set.add(value);
                }
            }
        }
        return set;
    }
}
