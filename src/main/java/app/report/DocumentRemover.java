package app.report;

public class DocumentRemover {
}
