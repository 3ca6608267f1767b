/*
 * A ByteArrayInputStream over a window of a byte array that reports positions and takes slice
 * bounds relative to the window's start, which is kept in offset; each slice wraps the same array
 * instead of copying it.
 */
package app.stream;

import app.io.SeekableStream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class RangeInputStream extends ByteArrayInputStream implements SeekableStream {
	public int offset = 0;
	public RangeInputStream(byte[] buf) {
		super(buf);
	}
	public RangeInputStream(byte[] buffer, int offset, int length) {
		super(buffer, offset, length);
		this.offset = offset;
	}
	@Override
	public InputStream slice(long start, long end) {
		if(start<0) {
			throw new IllegalArgumentException("start < 0");
		}
		// end is relative to this stream. With buffer offset 10 and length 20,
		// slice(5, -1) covers buffer 15 to 30.
		if (end == -1) {
			end = (this.count - offset);
		}
		return new RangeInputStream(this.buf, this.offset+(int)start, (int)(end-start));
	}

	@Override
	public long getPosition() {
		// pos counts from the start of the array, so subtracting offset gives the position within
		// the window.
		return this.pos - offset;
	}
}
