package norterex;

import com.miratra.q.core.prop.QPropDescI;

/**
 * The key, minimum and default must match thirdLineLimit in LineLengthGuides.
 */
class ThirdLineLengthOption extends com.miratra.q.core.prop.@QPropDescI(key = "commit.lineLengthGuide.limit3", min = 25, def = 72, desc = "If the line-length guides for the Commit " +
        "input field are configured, this option configures the allowed length for the third and following lines.") IntProperty {
}
