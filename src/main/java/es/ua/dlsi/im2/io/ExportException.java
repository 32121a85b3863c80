package es.ua.dlsi.im2.io;

/**
 * A song could not be written.
 */
public class ExportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExportException(String message) {
		super(message);
	}
}
