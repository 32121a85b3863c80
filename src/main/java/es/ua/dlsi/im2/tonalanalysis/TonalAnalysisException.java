package es.ua.dlsi.im2.tonalanalysis;

/**
 * An error found while analysing a song.
 */
public class TonalAnalysisException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 */
	public TonalAnalysisException(String message) {
		super(message);
	}

	/**
	 * Wraps the exception that made the analysis fail.
	 * @param cause the original exception
	 */
	public TonalAnalysisException(Exception cause) {
		super(cause);
	}
}
