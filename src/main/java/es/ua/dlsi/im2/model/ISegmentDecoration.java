package es.ua.dlsi.im2.model;

/**
 * Task-dependent information attached to a Segment.
 */
public interface ISegmentDecoration {
}
