package norterex;

public interface RootWalker {}
