package norterex;

public class LoadedNodes {}
