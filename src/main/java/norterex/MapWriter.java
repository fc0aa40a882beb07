/*
 * Copies the values a Config visits into a plain map, turning child nodes into nested maps and
 * node lists into lists by recursing through writeMapTo and saveTo.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class MapWriter implements ValueVisitor
{
	final Map map;
	final Config owner;

	MapWriter(Config owner, Map map) {
		this.owner = owner;
		this.map = map;
	}

	@Override
	public void putString(@NotNull String name, @NotNull String value) {
		map.put(name, value);
	}

	@Override
	public void putInteger(@NotNull String name, @NotNull Integer value) {
		map.put(name, value);
	}

	@Override
	public void putLong(@NotNull String name, @NotNull Long value) {
		map.put(name, value);
	}

	@Override
	public void putBoolean(@NotNull String name, @NotNull Boolean value) {
		map.put(name, value);
	}

	@Override
	public void putNode(@NotNull String name, @NotNull Config config) {
		// The empty child map is inserted first and filled afterwards, so the entry keeps its
		// position in the parent's order.
		Map childMap = new LinkedHashMap<>();
		map.put(name, childMap);

		config.writeMapTo(childMap);
	}

	@Override
	public void putList(@NotNull String name, @NotNull NodeList nodeList) {
		List saveList = new ArrayList<>();
		map.put(name, saveList);

		nodeList.saveTo(saveList);
	}
}
