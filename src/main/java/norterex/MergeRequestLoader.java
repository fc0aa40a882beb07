package norterex;

public class MergeRequestLoader {}
