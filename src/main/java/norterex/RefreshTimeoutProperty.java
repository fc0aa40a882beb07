/*
 * Property for the tool refresh wait timeout, default 60000 ms, read by AbstractFileCompare when
 * it loads.
 */
package norterex;

import com.miratra.q.core.prop.PropertyBase;
import com.miratra.q.core.prop.QPropDescI;

class RefreshTimeoutProperty extends @QPropDescI(key = "tools.refresh.waitTimeoutMs", def = 60000, desc = "The maximum amount of time (in ms) to still wait for 'asynchronously' started tools before refreshing is invoked.") PropertyBase {
}
