package norterex;

public class MergeRequest {}
