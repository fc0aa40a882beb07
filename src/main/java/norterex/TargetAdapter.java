/*
 * Adapts ItemDescriptor to FileResolver by reading the display name, data source and path from the
 * descriptor and its item.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TargetAdapter implements FileResolver<ItemDescriptor> {
	@NotNull
	@Override
	public String getDisplayName(@NotNull ItemDescriptor file) {
		String name = file.getName();
		// A missing name becomes an empty string, which keeps the @NotNull return contract.
		return name != null ? name : "";
	}

	@NotNull
	@Override
	public DataSource getFileInfo(@NotNull ItemDescriptor file) {
		return new DataSourceImpl(file.getItem(), file.getTargetKey());
	}

	@Nullable
	@Override
	public Path getPath(@NotNull ItemDescriptor file) {
		return file.getItem().getPath();
	}
}
