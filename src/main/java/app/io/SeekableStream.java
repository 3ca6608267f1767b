package app.io;

import java.io.InputStream;

/**
 * A stream over a range of bytes that reports its position and can hand out a sub-range as a stream.
 */
public interface SeekableStream {

    /** A stream over length bytes from offset (relative to this stream); length -1 runs to the end. */
    InputStream slice(long offset, long length);

    /** Bytes read so far, from the start of this stream. */
    long getPosition();
}
