package es.ua.dlsi.im2.model;

/**
 * The diatonic note names, in scale order from C.
 */
public enum NoteNames {
	C, D, E, F, G, A, B
}
