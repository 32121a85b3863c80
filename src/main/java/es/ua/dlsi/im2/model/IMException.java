package es.ua.dlsi.im2.model;

/**
 * An error in the music model.
 */
public class IMException extends Exception {

	private static final long serialVersionUID = 1L;

	public IMException(String message) {
		super(message);
	}
}
