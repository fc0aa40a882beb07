/*
 * Declares the string setting for how starting refs are shown in tag grouping: none, short or
 * full.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class TagGroupingFormatSetting extends @QPropDescS(key = "tagGrouping.startingRefFormat", desc = "The format how the 'starting' refs will be displayed, either `none`, `short` or `full`.") StringProperty {
}
