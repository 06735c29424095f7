// Stand-in for a media3 decoder (internal), under the name that the merged app/factory/DecoderFactory
// returns (nothing calls a member on it).
package app.factory;

public interface FormatDecoder {
}
