/*
 * Sink that keeps every consumed object in arrival order; getItems returns the live list.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public class ListConsumer implements Sink {

	private final List items = new ArrayList();

	@Override
	public void consume (Object o) {
		this.items.add(o);
	}

	public List getItems () {
		return this.items;
	}
}
