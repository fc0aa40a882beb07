/*
 * Boolean setting under the key copyRelativePath.useBackslash, default false, whose description is
 * carried in the type annotation.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class CopyRelativePathBackslashProp extends com.miratra.q.core.prop.@QPropDescB(key = "copyRelativePath.useBackslash", def = false, needsRestart = false, desc = "If set to `true`, the 'Copy Relative Path' command will use backslashs ('\\') instead of forward-slashes ('/').") BooleanProperty {
}
