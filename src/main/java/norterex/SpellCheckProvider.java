package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Gives the spell checker to use, or null while spell checking is off.
 */
public interface SpellCheckProvider {
    @Nullable
    SpellChecker supplySpellCheck();
}
