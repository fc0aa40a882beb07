/*
 * Resolves tool command variables against a ToolContext. A key is first looked up in the context's
 * variable map; a key equal to one of FileOpenSpec's reserved keys then resolves to itself, and
 * any other key resolves to null.
 */
package norterex;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class VariableResolver implements Function<String, String> {
	private final Map<String, String> variableMap;
	private final Collection<PathSetting> reservedNames;
	final ToolContext variables;

	VariableResolver(ToolContext variables) {
		this.variables = variables;
		this.variableMap = this.variables.getVariables();
		this.reservedNames = FileOpenSpec.allKeys();
	}

	@Nullable
	public String resolve(@NotNull String key) {
		String resolvedValue = variableMap.get(key);
		if (resolvedValue != null) {
			return resolvedValue;
		}
		for (PathSetting reservedName : reservedNames) {
			if (reservedName.getKey().equals(key)) {
				return key;
			}
		}
		return null;
	}

	@Override
	@Nullable
	public String apply(@NotNull String key) {
		return resolve(key);
	}
}
