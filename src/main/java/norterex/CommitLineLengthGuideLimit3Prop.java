/*
 * Declares an integer setting for the allowed length of the third and later commit lines, with a
 * minimum of 25 and a default of 72.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class CommitLineLengthGuideLimit3Prop extends @QPropDescI(
  key = "commit.lineLengthGuide.limit3",
  min = 25,
  def = 72,
  desc = "If the line-length guides for the Commit input field are configured, this option configures the allowed length for the third and following lines."
) IntProperty {
}
