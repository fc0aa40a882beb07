package norterex;

public enum RebaseTodoCommand {
	pick,
	fixup,
	other
}
