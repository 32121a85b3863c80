package es.ua.dlsi.im2.io;

import es.ua.dlsi.im2.model.Song;

import java.io.File;

/**
 * Reads a song from a file.
 */
public interface ISongImporter {

	/**
	 * @param file
	 *            the file to read
	 * @return the song it holds
	 * @throws ImportException
	 *             when the file cannot be read or is not valid
	 */
	Song importSong(File file) throws ImportException;
}
