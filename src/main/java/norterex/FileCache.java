package norterex;

public abstract class FileCache {}
