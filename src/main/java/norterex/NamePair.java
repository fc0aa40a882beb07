/*
 * Immutable pairing of a key string with a value string.
 */
package norterex;

class NamePair {
  final String key;
  final String value;

  public NamePair(String key, String value) {
    this.key = key;
    this.value = value;
  }
}
