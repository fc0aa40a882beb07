package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProp;

/**
 * How a ref that starts a group is shown next to the ref it started from: "none", "short" or
 * "full".
 */
class StartingRefFormatProperty extends @QPropDescS(key = "tagGrouping.startingRefFormat", desc = "The format how the 'starting' refs will be displayed, either `none`, `short` or `full`.") StringProp {
}
