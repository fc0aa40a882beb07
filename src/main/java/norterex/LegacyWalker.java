package norterex;

public interface LegacyWalker {}
