/*
 * Holds two read-only lists of refs and a count as a ResultGroup. getItems builds a new combined
 * list on each call, with the first list's entries followed by the second's.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangeSummary implements ResultGroup
{
    private final List first;
    private final List second;
    private final int count;

    public ChangeSummary(List first, List second, int count)
    {
        // unmodifiableList gives a view, so later changes the caller makes to the passed lists
        // still show through here.
        this.first = Collections.unmodifiableList(first);
        this.second = Collections.unmodifiableList(second);
        this.count = count;
    }

    public List getFirst()
    {
        return this.first;
    }

    public List getSecond()
    {
        return this.second;
    }

    public int getCount()
    {
        return this.count;
    }

    /**
     * The first refs followed by the second ones.
     */
    @Override
    public List getItems()
    {
        List items = new ArrayList(this.first);
        items.addAll(this.second);
        return items;
    }
}
