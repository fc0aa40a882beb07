package norterex;

import com.miratra.q.core.prop.QPropDescI;

/**
 * The key and default must match secondLineLimit in LineLengthGuides.
 */
class SecondLineLengthOption extends com.miratra.q.core.prop.@QPropDescI(key = "commit.lineLengthGuide.limit2", def = 0, desc = "If the line-length guides for the Commit input field are configured, " +
        "this option configures the allowed length for the second line.") IntProperty {
}
