package es.ua.dlsi.im2.tonalanalysis.academic;

import es.ua.dlsi.im2.model.ISegmentDecoration;

import java.util.ArrayList;

/**
 * The layer of graph nodes built for a segment: one node per possible key, chord and tonal
 * function.
 */
public class SegmentGraphNodes implements ISegmentDecoration {
	ArrayList<GraphNode> nodes;

	/**
	 * Keeps the given list itself, so any change to it is shared.
	 */
	public SegmentGraphNodes(ArrayList<GraphNode> nodes) {
		this.nodes = nodes;
	}

	final public ArrayList<GraphNode> getNodes() {
		return nodes;
	}
}
