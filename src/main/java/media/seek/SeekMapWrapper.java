package media.seek;

import androidx.media3.extractor.SeekMap;

/**
 * A {@link SeekMap} wrapper that delegates all methods to the wrapped instance.
 *
 * <p>Subclass this to override only some of the methods.
 */
public abstract class SeekMapWrapper implements SeekMap {
  /** The {@link SeekMap} to which this wrapper delegates. */
  public final SeekMap delegate;

  /**
   * Creates a new seek map wrapper.
   *
   * @param seekMap The {@link SeekMap} to which this wrapper delegates.
   */
  public SeekMapWrapper(SeekMap seekMap) {
    this.delegate = seekMap;
  }

  @Override
  public final boolean isSeekable() {
    return delegate.isSeekable();
  }

  @Override
  public long getDurationUs() {
    return delegate.getDurationUs();
  }

  @Override
  public SeekMap.SeekPoints getSeekPoints(long timeUs) {
    return delegate.getSeekPoints(timeUs);
  }
}
