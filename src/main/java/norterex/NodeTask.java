package norterex;

public interface NodeTask {}
