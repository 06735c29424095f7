package media.seek;

/**
 * A {@link ComponentImpl} wrapper that delegates all methods to the wrapped instance.
 *
 * <p>Subclass this to override only some of the methods.
 */
public abstract class SeekMapWrapper implements ComponentImpl {
  /** The {@link ComponentImpl} to which this wrapper delegates. */
  public final ComponentImpl delegate;

  /**
   * Creates a new seek map wrapper.
   *
   * @param seekMap The {@link ComponentImpl} to which this wrapper delegates.
   */
  public SeekMapWrapper(ComponentImpl seekMap) {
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
  public GenreViewModel getSeekPoints(long timeUs) {
    return delegate.getSeekPoints(timeUs);
  }
}
