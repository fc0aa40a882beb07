package norterex;

public class MergeRequestVersion {}
