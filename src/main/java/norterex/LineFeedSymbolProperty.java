/*
 * Declares the string setting log.commitMessage.lineFeedSymbol, which CommitMessageShortener reads
 * once as the separator between joined lines.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

@QPropDescS(
    key = "log.commitMessage.lineFeedSymbol", def = " \u21b2 ",
    desc = "This is the character that is used when shortening a commit message to a single-line as replacement for line-ending."
)
class LineFeedSymbolProperty extends StringProperty{
}
