package es.ua.dlsi.im2.model;

/**
 * The melodic direction in which a scale is walked: the ascending melodic minor raises its 6th
 * and 7th, the descending one does not, and ANY accepts both forms.
 */
public enum ScaleDirection {
	ANY, ASCENDING, DESCENDING
}
