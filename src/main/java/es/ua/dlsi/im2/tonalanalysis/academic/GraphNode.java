package es.ua.dlsi.im2.tonalanalysis.academic;

import es.ua.dlsi.im2.model.IMException;
import es.ua.dlsi.im2.model.KeySignature;
import es.ua.dlsi.im2.model.ScoreNote;
import es.ua.dlsi.im2.model.Segment;
import es.ua.dlsi.im2.model.TonalFunction;
import es.ua.dlsi.im2.tonalanalysis.MelodicAnalysisNoteKinds;
import es.ua.dlsi.im2.tonalanalysis.NoteMelodicAnalysisDecoration;

import java.util.TreeSet;

/**
 * A class that represents a node in the graph of the variety of possible
 * chord sequences and keys.
 *
 */
public class GraphNode implements Comparable<GraphNode> {
	/**
	 * The segment temporal range
	 */
	Segment segment;

	/**
	 * Index to layer
	 */
	int ilayer;

	/**
	 * Index to element in layer
	 */
	int indexInLayer;

	/**
	 * The key signature assigned
	 */
	KeySignature keySignature;

	/**
	 * The chord asssigned
	 */
	TonalAnalysisChord chord;
	/**
	 * The degree for this chord
	 */
	int degree;
	
	/**
	 * The tonal function for this chord
	 */
	TonalFunction tonalFunction;

	/**
	 * The score notes in the segment
	 */
	ScoreNote[] snotes;
	/**
	 * A one-to-one relationship with snotes, storing the melodic analysis of
	 * each note..
	 */
	MelodicAnalysisNoteKinds[] contextualMelodicAnalyis;

	/**
	 * True if a melodic conflict may be produced by assigning this chord, false
	 * otherwise.
	 */
	boolean harmonicVsMelodicConflict;

	/**
	 * True if the graph node contains an onset of the harmonic rhythm
	 */
	boolean containsHarmomicRhythmOnset;

	/**
	 * Set once in the constructor from whether a chord is assigned.
	 */
	private double weight;

	public final boolean isContainsHarmomicRhythmOnset()
	{
		return containsHarmomicRhythmOnset;
	}

	public final void setContainsHarmomicRhythmOnset(
			boolean containsHarmomicRhythmOnset)
	{
		this.containsHarmomicRhythmOnset = containsHarmomicRhythmOnset;
	}

	public final int getDegree()
	{
		return degree;
	}

	public final TonalFunction getTonalFunction()
	{
		return tonalFunction;
	}

	public final Segment getSegment()
	{
		return segment;
	}

	public GraphNode(int ilayer, int indexInLayer, Segment segment,
			KeySignature keySignature, TonalAnalysisChord chord, int degree, TonalFunction tf,
			TreeSet<ScoreNote> notes) throws IMException
	{
		this.ilayer = ilayer;
		this.indexInLayer = indexInLayer;
		this.keySignature = keySignature;
		this.chord = chord;
		this.segment = segment;
		this.tonalFunction = tf;
		this.degree = degree;
		this.harmonicVsMelodicConflict = false;
		// A null note set gives empty arrays, so later loops see zero notes instead of null.
		if (notes != null)
		{
			int i = 0;
			this.snotes = new ScoreNote[notes.size()];
			this.contextualMelodicAnalyis = new MelodicAnalysisNoteKinds[this.snotes.length];

			for (ScoreNote scoreNote : notes)
			{
				this.snotes[i] = scoreNote;

				// Undecorated notes count as NONE. This keeps contextualMelodicAnalyis
				// index-aligned with snotes.
				if (this.snotes[i].getDecoration(NoteMelodicAnalysisDecoration.class) == null)
				{
					this.contextualMelodicAnalyis[i] = MelodicAnalysisNoteKinds.NONE;
				} else
				{
					this.contextualMelodicAnalyis[i] = ((NoteMelodicAnalysisDecoration) this.snotes[i].getDecoration(NoteMelodicAnalysisDecoration.class)).getKind();
				}
				i++;
			}
		} else
		{
			this.snotes = new ScoreNote[0];
			this.contextualMelodicAnalyis = new MelodicAnalysisNoteKinds[0];
		}
		
		computeWeight();

	}

	public final KeySignature getKeySignature()
	{
		return keySignature;
	}

	public final TonalAnalysisChord getChord()
	{
		return chord;
	}

	public final int getIlayer()
	{
		return ilayer;
	}

	public final int getIndexInLayer()
	{
		return indexInLayer;
	}

	@Override
	public int compareTo(GraphNode other)
	{
		// Nodes are ordered by layer, then by index within the layer. This agrees with equals and
		// hashCode, which use the same two fields.
		int diffLayer = ilayer - other.ilayer;
		if (diffLayer == 0)
		{
			return indexInLayer - other.indexInLayer;
		}
		return diffLayer;

	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ilayer;
		result = prime * result + indexInLayer;
		return result;
	}

	/**
	 * Two GraphNodes are equal if and only if they are they share the same layer and index in the layer
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GraphNode other = (GraphNode) obj;
		if (ilayer != other.ilayer)
			return false;
		if (indexInLayer != other.indexInLayer)
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		return "GraphNode [ilayer=" + ilayer + ", indexInLayer=" + indexInLayer
				+ ", keySignature=" + keySignature + ", chord=" + chord
				+ ", tonalFunction=" + tonalFunction + ", segment=" + segment
				+ "]";
	}

	/**
	 * Tests if there is an harmony change between this graph node and the one
	 * passed as argument.
	 * 
	 * @param n
	 * @return True if there is an harmony, false otherwise
	 */
	public boolean isHarmomyChange(GraphNode n)
	{
		// A missing key signature or chord on either node counts as a change.
		if (keySignature == null)
			return true;
		if (n.keySignature == null)
			return true;
		if (chord == null)
			return true;
		if (n.chord == null)
			return true;

		if (keySignature.equals(n.keySignature) == false)
			return true;
		if (chord.getChordType() != n.chord.getChordType())
			return true;
		if (tonalFunction != n.getTonalFunction())
			return true;

		return false; // No harmony change
	}

	/**
	 * Computes if melodic and harmonic analyis collide
	 */
	public void computeHarmonicVsMelodicConflict()
	{

		this.harmonicVsMelodicConflict = false;

		// The loop stops at the first conflict: a HARMONIC note outside the chord, or a
		// non-HARMONIC note inside it. It requires a non-null chord whenever there are notes.
		for (int i = 0; !harmonicVsMelodicConflict && i < this.snotes.length; i++)
		{
			ScoreNote sn = this.snotes[i];
			MelodicAnalysisNoteKinds ma = this.contextualMelodicAnalyis[i];
			if ((ma == MelodicAnalysisNoteKinds.HARMONIC && !this.chord.containsPitchClass(sn.getPitchClass()))
					|| (ma != MelodicAnalysisNoteKinds.HARMONIC && this.chord.containsPitchClass(sn.getPitchClass())))
			{
				this.harmonicVsMelodicConflict = true;
			}
		}
	}

	public double getWeight()
	{
		return weight;
	}

	private void computeWeight()
	{
		// A node without a chord weighs 0, and any chord gives 1.
		if(this.chord == null)
		{
			weight = 0;
		} else
		{
			weight = 1;
		}
	}
}
