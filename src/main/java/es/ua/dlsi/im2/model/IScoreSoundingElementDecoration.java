package es.ua.dlsi.im2.model;

/**
 * Task-dependent information attached to a ScoreSoundingElement.
 */
public interface IScoreSoundingElementDecoration {
}
