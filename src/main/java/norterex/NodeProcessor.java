package norterex;

public interface NodeProcessor {}
