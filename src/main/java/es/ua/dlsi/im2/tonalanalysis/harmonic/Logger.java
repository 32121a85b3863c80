/*
 * Prints a message to standard error, prefixed by the bracketed class name.
 */
package es.ua.dlsi.im2.tonalanalysis.harmonic;

public class Logger {
	public static void log(Class cls, String msg) {
		System.err.println("[" + cls.getName() + "] " + msg);
	}
}
