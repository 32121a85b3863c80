package es.ua.dlsi.im2.model;

/**
 * The mode of a key.
 */
public enum Mode {
	MAJOR, MINOR
}
