/*
 * Forwards progress to a delegate and throws a WrappedException when the reported fraction drops
 * below the previous one.
 */
package norterex;

class CheckedMonitor implements ProgressDisplay {
  final ProgressDisplay delegate;
  private long largestValue;
  private long largestMaxValue;

  CheckedMonitor(ProgressDisplay delegate) {
    super();

    this.delegate = delegate;

    // Starting from 0/1 means the first call never throws for a non-negative value.
    this.largestMaxValue = 1;
  }

  @Override
  public void setProgress(long value, long maxValue) {
    delegate.setProgress(value, maxValue);

    // Compares value/maxValue with the previous fraction by cross-multiplying instead of dividing.
    // Example: 3/10 after 1/2 gives 3*2=6 < 1*10=10, so it throws, though the delegate has already
    // received the update.
    if (value * largestMaxValue < largestValue * maxValue) {
      throw new WrappedException("value=" + value
                                 + ", largestMaxValue=" + largestMaxValue
                                 + ", largestValue=" + largestValue
                                 + ", maxValue=" + maxValue);
    }
    largestValue = value;
    largestMaxValue = maxValue;
  }

  @Override
  public void setText(String text) {
    delegate.setText(text);
  }
}
