package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TodoLineWriter {
	@NotNull
	String toTodoLine(@Nullable Path repositoryRoot) throws IOException;
}
