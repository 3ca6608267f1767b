package app.io;

public interface SeekableStream {
}
