package app.channel;

import java.nio.channels.SeekableByteChannel;

/**
 * A readable, seekable view of a downloaded book file (the whole file, or a stored archive inside
 * it), as the bundle data sources read it.
 */
public interface ArchiveChannel extends SeekableByteChannel {}
