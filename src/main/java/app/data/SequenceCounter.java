package app.data;

public class SequenceCounter {
}
