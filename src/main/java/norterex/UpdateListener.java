package norterex;

public interface UpdateListener {}
