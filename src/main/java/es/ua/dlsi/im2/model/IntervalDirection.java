package es.ua.dlsi.im2.model;

/**
 * The direction of an interval.
 */
public enum IntervalDirection {
	ASCENDING, DESCENDING
}
