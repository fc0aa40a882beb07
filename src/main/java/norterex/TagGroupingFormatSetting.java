package norterex;

import norterex.AuthParams;
import com.miratra.q.core.prop.QPropDescS;

/**
 * Settings key whose value is one of none, short or full.
 */
class TagGroupingFormatSetting extends @QPropDescS(key = "tagGrouping.startingRefFormat", desc = "The format how the 'starting' refs will be displayed, either `none`, `short` or `full`.") AuthParams {
}
