package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RebaseGroup {
	@NotNull
	List getCommits();

	@NotNull
	List getCommands();

	boolean isEdit();
}
