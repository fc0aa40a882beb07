package norterex;

public interface QueryAction {}
