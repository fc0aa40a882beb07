package norterex;

public class GitLabConnection {}
