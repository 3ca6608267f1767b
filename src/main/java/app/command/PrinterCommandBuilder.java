package app.command;

import java.nio.charset.StandardCharsets;

/**
 * Builds the bytes sent to a text printer: the text appended, in the printer's charset, ending
 * with a line feed so the last line is printed.
 */
public class PrinterCommandBuilder {

	private final StringBuilder text = new StringBuilder();

	/** emulation names the printer's command set; the text is sent as it is whatever it names. */
	public PrinterCommandBuilder(String emulation) {
	}

	public PrinterCommandBuilder append(String data) {
		if (data != null)
			text.append(data);
		return this;
	}

	public byte[] build() {
		String body = text.toString();
		if (!body.endsWith("\n"))
			body += "\n";
		return body.getBytes(StandardCharsets.UTF_8);
	}
}
