package es.ua.dlsi.im2.io;

/**
 * A song could not be read.
 */
public class ImportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImportException(String message) {
		super(message);
	}
}
