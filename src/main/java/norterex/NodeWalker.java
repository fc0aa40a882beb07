package norterex;

public interface NodeWalker {}
