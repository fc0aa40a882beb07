package norterex;

public class ProjectInfo {}
