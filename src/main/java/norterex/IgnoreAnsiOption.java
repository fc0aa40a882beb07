/*
 * Boolean setting, on by default, that makes OutputBuffer strip ANSI sequences from each added
 * line.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class IgnoreAnsiOption extends com.miratra.q.core.prop.@QPropDescB(key = "output.ignoreAnsiSequences", def = true, needsRestart = false, desc = "If this option is set to `true`, ANSI sequences like \"\\033[31m\" are ignored.") BooleanProperty {}
