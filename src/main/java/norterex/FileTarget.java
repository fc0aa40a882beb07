/*
 * Kind of path an entry applies to: files, directories, or both.
 */
package norterex;

public enum FileTarget {
     FILE,
     DIR,
     BOTH;

}
