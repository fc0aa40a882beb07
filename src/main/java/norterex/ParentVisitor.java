package norterex;

public interface ParentVisitor {}
