package norterex;

public class GitLabProject {}
