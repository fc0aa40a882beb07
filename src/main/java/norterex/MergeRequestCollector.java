package norterex;

public class MergeRequestCollector {}
