package norterex;

public class ProjectMapCollector {}
