/*
 * Declares an integer setting for the allowed length of the second line of the commit input. It
 * defaults to 0 and sets no minimum.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class CommitLineLengthGuideLimit2Prop extends @QPropDescI(
  key = "commit.lineLengthGuide.limit2",
  def = 0,
  desc = "If the line-length guides for the Commit input field are configured, this option configures the allowed length for the second line."
) IntProperty {}
