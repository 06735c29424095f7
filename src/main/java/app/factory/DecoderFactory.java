package app.factory;

import app.dispatch.GenreViewModel;

/** Creates a {@link FormatDecoder} for a given format. */
public interface DecoderFactory {

  /**
   * Creates a new {@link FormatDecoder} for the given {@code format}.
   *
   * @param format The format to decode.
   * @return The newly created decoder.
   */
  FormatDecoder create(GenreViewModel format);
}
