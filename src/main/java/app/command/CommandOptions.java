package app.command;

/**
 * Options of a printer command (PrinterCommandBuilder); the defaults are used.
 */
public class CommandOptions {
}
