/*
 * Integer property for the first-line length limit of the commit guides, with a default of 50 and
 * a minimum of 25.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

class FirstLineLengthOption extends com.miratra.q.core.prop.@QPropDescI(key = "commit.lineLengthGuide.limit1", min = 25, def = 50, desc = "If the line-length guides for the Commit " +
        "input field are configured, this option configures the allowed length for the first line.") IntProperty {
}
