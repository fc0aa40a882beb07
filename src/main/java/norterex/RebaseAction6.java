package norterex;

public enum RebaseAction6 {
	pick,
	fixup,
	other
}
