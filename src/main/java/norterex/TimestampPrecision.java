/*
 * Precision levels whose labels equal their lowercase names; DEFAULT is fixed once, at class load.
 */
package norterex;

public enum TimestampPrecision {
  nanos("nanos"),
  micros("micros"),
  millis("millis"),
  seconds("seconds"),
  ;

  public static final TimestampPrecision DEFAULT;
  static {
    // macOS defaults to seconds and other platforms to micros. The status.timestampPrecision
    // setting overrides this only if it equals a label exactly: "millis" picks millis, while
    // "Millis" keeps the default.
    TimestampPrecision defaultPrecision = UiPlatform.isMacOs() ? seconds : micros;
    String value = Settings.getString("status.timestampPrecision", defaultPrecision.toString());
    TimestampPrecision setting = defaultPrecision;
    for (TimestampPrecision precision : values()) {
      if (precision.toString().equals(value)) {
        setting = precision;
      }
    }
    DEFAULT = setting;
  }

  private final String label;

  TimestampPrecision(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
