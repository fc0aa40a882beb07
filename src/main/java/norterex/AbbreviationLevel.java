/*
 * Three abbreviation levels, each carrying a lowercase text label.
 */
package norterex;

enum AbbreviationLevel {
  NONE("none"), SHORT("short"), FULL("full");
  final String label;

  AbbreviationLevel(String label) {
    this.label = label;
  }
}
