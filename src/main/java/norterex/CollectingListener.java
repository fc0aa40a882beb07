/*
 * Change listener that adds the path of each reported change to a set the caller supplies; its
 * cancellation check does nothing.
 */
package norterex;

import java.util.Set;

class CollectingListener implements ChangeListener
{
    final Set collected;
    
    CollectingListener(final Set collected) {
        super();
        this.collected = collected;
    }
    
    @Override
    public void onChange(final ChangeInfo item) {
        this.collected.add(item.getPath());
    }
    
    @Override
    public void checkCancelled() {
    }
}
