package es.ua.dlsi.im2.tonalanalysis.academic;

import java.text.NumberFormat;

import org.jgrapht.graph.DefaultWeightedEdge;

/**
 * A class that represents an edge in the chord sequence analysis digraph.
 * 
 *
 */
public class GraphEdge extends DefaultWeightedEdge {
	/**
	 * The start node of this edge
	 */
	GraphNode from;

	/**
	 * The end node of the edge
	 */
	GraphNode to;
	
	/**
	 * Serial id
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The rule that generates the edge
	 */
	private TonalAnalysisWeights rule;
	
	/**
	 * The weight of the edge
	 */
	private double weight;	
	/**
	 * Creates an edge
	 * @param source Source node
	 * @param target Target node
	 * @param rule The rule that generates the edge
	 */
	public GraphEdge(GraphNode source, GraphNode target, TonalAnalysisWeights rule) {
		this.from = source;
		this.to = target;
		this.rule = rule;
		// The rule's weight is read once here. The stored value is what getWeight reports
		// afterwards.
		this.weight = rule.getWeight();
	}
	
	/**
	 * Creates an edge with the EMPTY rule.
	 * @param source Source node
	 * @param target Target node
	 * @param value The weight for the edge
	 */
	public GraphEdge(GraphNode source, GraphNode target, int value) {
		this.from = source;
		this.to = target;
		// The int value is widened to double.
		this.weight = value;
		this.rule = TonalAnalysisWeights.EMPTY;
	}
	
	/**
	 * Creates an edge
	 * @param source Source node
	 * @param target Target node
	 * @param rule The rule that generates the edge
	 * @param weight The weight that this edge will have, instead of the one of the rule
	 */
	public GraphEdge(GraphNode source, GraphNode target, TonalAnalysisWeights rule, double weight) {
		this.from = source;
		this.to = target;
		this.weight = weight;
		this.rule = rule;
	}	
	
	/**
	 * Overrides the inherited accessor, so this edge reports the weight stored in this class.
	 */
	public final double getWeight() {
        return weight;
    }
	
	/**
	 * Returns the node given at construction.
	 */
	protected Object getSource() {
		return from;
	}
	
	protected Object getTarget() {
		return to;
	}

	public final GraphNode getFrom() {
		return from;
	}

	public final GraphNode getTo() {
		return to;
	}

	@Override
	public String toString() {
		return "GraphEdge [from=" + from + ", to=" + to + ", rule=" + rule + " weight "+weight+"]";
	}
	
	public String toWeightString()
	{
		NumberFormat nf = NumberFormat.getInstance();
		// Rounded to a whole number for display, so 2.6 shows as "3". Grouping separators follow
		// the default locale, for example "1,234".
		nf.setMaximumFractionDigits(0);
		return nf.format(weight);
	}
	
	/**
	 * Gets the rule the generated the edge
	 * @return A TonalAnalysisWeight
	 */
	public TonalAnalysisWeights getRule() {
		return rule;
	}
}
