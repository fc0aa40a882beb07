package norterex;

public class MergeRequestDiscussion {}
