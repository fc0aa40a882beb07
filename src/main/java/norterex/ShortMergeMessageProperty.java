package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Declares the boolean setting core.merge.shortCommitMessage, default false, through the
 * annotation on BooleanProperty. Setting it to true selects shorter merge commit messages.
 */
class ShortMergeMessageProperty
		extends @QPropDescB(
		key = "core.merge.shortCommitMessage",
		desc = "When merging, Git's verbose default messages are used. If you prefer shorter, easier readable messages (as default until NorteRex 5), set this value to `true`.",
		def = false) BooleanProperty
{
}
