/*
 * Declares the string setting for the commit-message prefix, whose value AbstractSquashAction
 * reads into commitPrefix.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

class CommitPrefixOption extends com.miratra.q.core.prop.@QPropDescS(
    key = "log.useCommitMessage.prefix",
    def = "",
    alternates = "fixup! ",
    desc = "Configures the prefix the Log's /Use Message for Commit/ command and the Commit dialog's /Select from Log/ command will use for the commit message."
) StringProperty {
}
