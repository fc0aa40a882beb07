/*
 * Declares, through its type annotation, the string setting "revert.commitMessageTemplate", whose
 * ${message}, ${sha} and \n placeholders RevertOperation.writeCommitMessage substitutes.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class RevertCommitMessageTemplateProp
        extends @QPropDescS (key = "revert.commitMessageTemplate", needsRestart = false, desc =
                "Use this option to customize the commit message used by the Revert command: `${message}` will be "
                        + "substituted by the commit's message, `${sha}` will be substituted by the commit's SHA and \\\\n will be substituted by a newline character.\n\n"
                        + "*Example*\n\n`Revert ${sha}\\\\n\\\\n${message}.`")
                        StringProperty {

}
