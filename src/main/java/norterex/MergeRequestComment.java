package norterex;

public class MergeRequestComment {}
