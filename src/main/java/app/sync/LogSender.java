package app.sync;

public class LogSender {
}
