package app.command;

import java.nio.charset.StandardCharsets;

/**
 * Builds the bytes sent to a text printer: the text appended, in the printer's charset, ending
 * with a line feed so the last line is printed.
 */
public class PrinterCommandBuilder {

	private final String emulation;
	private final StringBuilder text = new StringBuilder();

	public PrinterCommandBuilder(String emulation) {
		this.emulation = emulation;
	}

	public String getEmulation() {
		return emulation;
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
