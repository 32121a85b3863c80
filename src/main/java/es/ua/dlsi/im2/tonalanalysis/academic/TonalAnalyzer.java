/*
 * Finds keys and chords for a Song by building a layered, directed, weighted graph and taking a
 * least-cost path through it. analyze runs the steps in a fixed order. Notes are first tagged with
 * melodic roles, and time is cut into segments. Each segment then gets its candidate chords and
 * key signatures as decorations. One graph node is built per key, chord and tonal function of each
 * segment that has notes, and consecutive layers are joined by edges weighted by transition rules.
 * Dijkstra's path gives a harmonic rhythm, which tags nodes before up to five cheapest paths are
 * re-ranked. The fields carry state from step to step, so addAnalysisToSong, getBestPath and
 * exportGraphDot are only meaningful after analyze.
 */
package es.ua.dlsi.im2.tonalanalysis.academic;

import es.ua.dlsi.im2.io.ExportException;
import es.ua.dlsi.im2.model.Bar;
import es.ua.dlsi.im2.model.ChordType;
import es.ua.dlsi.im2.model.Figure;
import es.ua.dlsi.im2.model.Harmony;
import es.ua.dlsi.im2.model.HarmonyKind;
import es.ua.dlsi.im2.model.IMException;
import es.ua.dlsi.im2.model.Interval;
import es.ua.dlsi.im2.model.IntervalDirection;
import es.ua.dlsi.im2.model.Intervals;
import es.ua.dlsi.im2.model.KeySignature;
import es.ua.dlsi.im2.model.Mode;
import es.ua.dlsi.im2.model.Part;
import es.ua.dlsi.im2.model.PitchClass;
import es.ua.dlsi.im2.model.PitchClasses;
import es.ua.dlsi.im2.model.Rest;
import es.ua.dlsi.im2.model.ScaleDirection;
import es.ua.dlsi.im2.model.ScoreChord;
import es.ua.dlsi.im2.model.ScoreNote;
import es.ua.dlsi.im2.model.ScoreSoundingElement;
import es.ua.dlsi.im2.model.Segment;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.model.TimeSignature;
import es.ua.dlsi.im2.model.TonalFunction;
import es.ua.dlsi.im2.tonalanalysis.ITonalAnalyzer;
import es.ua.dlsi.im2.tonalanalysis.MelodicAnalysisNoteKinds;
import es.ua.dlsi.im2.tonalanalysis.NoteMelodicAnalysisDecoration;
import es.ua.dlsi.im2.tonalanalysis.TonalAnalysis;
import es.ua.dlsi.im2.tonalanalysis.TonalAnalysisException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.math.stat.Frequency;
import org.jgrapht.Graph;
import org.jgrapht.GraphPath;
import org.jgrapht.alg.DijkstraShortestPath;
import org.jgrapht.alg.KShortestPaths;
import org.jgrapht.ext.ComponentAttributeProvider;
import org.jgrapht.ext.DOTExporter;
import org.jgrapht.ext.EdgeNameProvider;
import org.jgrapht.ext.VertexNameProvider;
import org.jgrapht.graph.DefaultDirectedWeightedGraph;

/**
 * Holds the state of one run in fields; each call to analyze replaces song, analysis, segments and
 * graph, so one instance should analyze one song at a time.
 */
public class TonalAnalyzer implements ITonalAnalyzer{
	Song song;		
	/**
	 * Time slices in onset order from buildSegments; later steps attach PossibleChords,
	 * PossibleKeySignatures and SegmentGraphNodes decorations to them and read them back.
	 */
	ArrayList<Segment> segments;
	DefaultDirectedWeightedGraph<GraphNode, GraphEdge> graph;
	/**
	 * Dummy source node of layer 0, built with no segment, key or chord; every node of the first
	 * layer with notes is joined to it.
	 */
	GraphNode first;
	/**
	 * Dummy sink node in the layer after every segment; it has no segment, which is why loops over
	 * path edges skip it before reading node data.
	 */
	GraphNode last;
	private TonalAnalysis analysis;
	/**
	 * Edge list of the Dijkstra path from first to last, or null when last cannot be reached.
	 */
	private List<GraphEdge> bestPathPhase1;
	/**
	 * Stays at its default 0.0 when there is no phase-1 path, which sends analyze down the short
	 * branch.
	 */
	private double mostFrequentHioi;
	/**
	 * Up to k cheapest first-to-last paths from computeNBestPaths.
	 */
	private List<GraphPath<GraphNode, GraphEdge>> paths;
	private GraphPath<GraphNode, GraphEdge> bestPath;
	
	/**
	 * Null before analyze and whenever no first-to-last path exists.
	 */
	public final GraphPath<GraphNode, GraphEdge>  getBestPath() {
		return bestPath;
	}

	/**
	 * Step order matters: buildSegments creates the segments, buildChords and
	 * buildValidKeySignatures decorate them, and buildGraphNodes reads both decorations. Edges
	 * need the nodes, and the harmonic rhythm needs the phase-1 path.
	 */
	@Override
	public TonalAnalysis analyze(Song song) throws TonalAnalysisException, IMException {
		this.song = song;
		analysis = new TonalAnalysis();
		
		melodicAnalysis();
		buildSegments();
		buildChords();
		buildValidKeySignatures();
		buildGraphNodes();
		buildGraphEdges();
		computeBestPath();	
		computeHarmonicRhythm();		
		// tagNodesWithHarmonicRhythm throws for a non-positive value. 0.0 means no phase-1 path
		// or no harmony change, so the remaining steps are skipped and the least-cost path, if
		// any, is kept.
		if (mostFrequentHioi ==0.0) {
			System.err.println("mostFrequentHioi is 0!! Skiping rest of the steps");
			// getPath gives null when last is unreachable, and the null case is handled below.
			bestPath = new DijkstraShortestPath<>(graph, first, last).getPath();
		}else {
			tagNodesWithHarmonicRhythm();	
			// KShortestPaths lists paths by rising total weight, so with equal scores the
			// re-ranking below keeps the cheapest of these five.
			computeNBestPaths(5);
			bestPath = reevaluateMelodicWithHarmonic();
		}
		
		if (bestPath == null) {
			System.err.println("No best final path");
		}else 
			printGraphPath(bestPath.getEdgeList());
		// With a null bestPath this adds nothing, and analysis is returned empty.
		buildTonalAnalysisOutput();
		return analysis;
	}
	
	/**
	 * Writes analysis into the song, then adds a part that shows the chosen chords. Each path node
	 * becomes a chord at its segment's onset lasting the segment's duration, labelled with the
	 * node's layer number. With no path, one rest per segment is written instead, numbered from 1.
	 */
	public void addAnalysisToSong() throws ExportException, IMException {
		analysis.putInSong(song);
		
		Part analysisPart = song.addPart();
		analysisPart.setName("Analysis chords");
		if( bestPath != null) { 
			for (GraphEdge e: bestPath.getEdgeList()) {
				GraphNode from = e.getFrom();
				// The source has no segment or chord, so it is skipped; the sink is never a
				// from-node because it has no outgoing edges.
				if(from != first) {
					ArrayList<PitchClass> pcs = from.getChord().getNotes();
					long onset = from.getSegment().getFrom().getTime();
					// The segment length in ticks is turned into a note figure plus dots, used for
					// every note or rest at this onset.
					Figure figure = song.computeFigure(from.getSegment().getDuration());
					// A chord with no pitch classes is written as a rest that still carries the
					// layer label.
					if (pcs.size() == 0) {
						//Rest
						Rest rest = new Rest(analysisPart, onset, figure.getFigure(), figure.getDots());
						rest.addLyric(0, new Integer(from.getIlayer()).toString());
						analysisPart.addScoreSoundingElement(rest);
										
					}else {
					
						ScoreChord sc = new ScoreChord(onset, analysisPart, figure);
						
						// Only the first note gets the lyric, so each chord shows its layer number
						// once.
						boolean firstNote = true;
						for (PitchClass pitchClass : pcs) {
							// Octave 4 is fixed; only the pitch class and accidental come from the
							// analysis.
							ScoreNote sn = new ScoreNote(analysisPart, onset, pitchClass.getNoteName(), 4, pitchClass.getAccidental(), 
									figure.getFigure(), figure.getDots());
							if (firstNote) {
								firstNote = false;
								sn.addLyric(0, new Integer(from.getIlayer()).toString());
							}
							sc.addScoreNote(sn);
						}
						analysisPart.addScoreSoundingElement(sc);
					}
				}

			}
		} else {
			// Numbering starts at 1 and is used both for the printed line and the rest's lyric.
			int i =1;
			for (Segment segment: segments) {
				long onset = segment.getFrom().getTime();
				System.out.println( i+" " + segment.toString());
				Figure figure = song.computeFigure(segment.getDuration());
				Rest rest = new Rest(analysisPart, onset, figure.getFigure(), figure.getDots());
				rest.addLyric(0, new Integer(i).toString());
				analysisPart.addScoreSoundingElement(rest);
				i++;
			}
		}
	}

	/**
	 * Adds one Harmony per node on the final path at its segment's onset, and a key signature only
	 * when it differs from the one before. Example: keys C, C, G, G, C along the path add C, G, C.
	 * The source is never a to-node and the sink is skipped by the check below.
	 */
	private void buildTonalAnalysisOutput() {
		KeySignature lastKeyChange = null;
		if (bestPath!= null) {
			for (GraphEdge edge: bestPath.getEdgeList()) {
				if (edge.getTo() != last) {
					GraphNode node = edge.getTo();
					long time = node.getSegment().getFrom().getTime();
					PitchClass root = node.getChord().getRoot();
					HarmonyKind kind = node.getChord().getChordType().getEquivalentHarmonyKind();
					// Degree comes from computeDegree, so only values 1 to 7 reach here; any other
					// degree makes computePossibleTonalFunctions throw while the nodes are built.
					int degree = node.getDegree(); 
					
					Harmony h = new Harmony(time, root, kind, degree);
					analysis.addHarmony(h);
					
					if (lastKeyChange == null ||
							!lastKeyChange.equals(node.getKeySignature())) {
						 lastKeyChange = node.getKeySignature();
						analysis.addKeySignature(lastKeyChange);
					}
				}
			}
		}
	}

	/**
	 * Placeholder for weighting a path with the harmonic rhythm; currently always returns 0
	 * @param possiblePath
	 * @return
	 */
	private double reevaluateMelodicWithHarmonicForPath(GraphPath<GraphNode, GraphEdge> possiblePath) {
		System.err.println("TODODODODODOD");
		return 0.0;
	}

	/**
	 * On a tie the earlier, cheaper path of paths stays. An empty list returns null.
	 */
	private GraphPath<GraphNode, GraphEdge> reevaluateMelodicWithHarmonic() {
		GraphPath<GraphNode, GraphEdge> _bestPath = null;
		double bestWeight = 0.0;
		for (GraphPath<GraphNode, GraphEdge> possiblePath: paths) {
			double weight = reevaluateMelodicWithHarmonicForPath(possiblePath);
			// The null test lets the first path win even when its weight is not above the starting
			// 0.0.
			if (_bestPath == null || weight > bestWeight) {
				bestWeight = weight;
				_bestPath = possiblePath;
			}
		}
		
		return _bestPath;
	}

	/**
	 * Paths run from the dummy source to the dummy sink, so every path crosses each non-empty
	 * layer once.
	 */
	private void computeNBestPaths(int k) {
		KShortestPaths<GraphNode, GraphEdge> kbestpaths = new KShortestPaths<>(graph, first, k );
		paths = kbestpaths.getPaths(last);
		
	}

	/**
	 * Marks the nodes of the segments starting on a harmonic rhythm beat
	 * @throws TonalAnalysisException 
	 */
	private void tagNodesWithHarmonicRhythm() throws TonalAnalysisException {
		// Walks the beat grid (multiples of step from tick 0) and the segment list together.
		// Example, step 480 and segment onsets 0, 240, 480, 960: 0 matches and is tagged, 240 lies
		// before the next beat and is skipped, 480 and 960 match and are tagged. A beat that falls
		// inside a segment only moves the grid on.
		if (mostFrequentHioi <=0.0 ) {
			throw new TonalAnalysisException("Cannot compute harmonic rythm with mostFrequentHioi="+this.mostFrequentHioi);
		}
		// The grid starts at tick 0, not at the first segment, so beats line up with the start of
		// the song.
		long currentHIOI = 0;
		// mostFrequentHioi is in quarters; the onsets are in ticks.
		long step = Math.round(mostFrequentHioi * song.getResolution());
		int segmentIndex = 0;
		// The end tick of the last segment bounds the walk; an empty segment list gives 0, so the
		// loop never runs.
		long lastIOI = segments.size()==0? 0: segments.get(segments.size()-1).getTo().getTime();
		while(segmentIndex < segments.size() && currentHIOI < lastIOI) {
			
			Segment segment = segments.get(segmentIndex);
			long segmentOnset = segment.getFrom().getTime();
			if (currentHIOI == segmentOnset) {
				// Segments without notes got no SegmentGraphNodes in buildGraphNodes, so the
				// lookup can return null here.
				SegmentGraphNodes layer = (SegmentGraphNodes)segment.getDecoration(SegmentGraphNodes.class);
				if (layer != null) { //if it is null, we suppose they are all rests; nothing to do
					Collection<GraphNode> thisNodes = layer.getNodes();
					for (GraphNode thisLayerNode: thisNodes) {	
						thisLayerNode.setContainsHarmomicRhythmOnset(true);
					}
				}
				segmentIndex++;
				currentHIOI += step;		
			}else if (currentHIOI > segmentOnset) {
				segmentIndex++; //segment not on a harmonic rhythm beat
			}else {
				//probably a rest on this harmonic rythm beat. Skip to next beat
				currentHIOI += step;		
			}
		}
		
	}

	/**
	 * Counts the tick gaps between successive harmony changes along the phase-1 path and keeps the
	 * most frequent gap, in quarters. The first path node's onset is recorded as a gap from tick
	 * 0, and lastTime also starts at 0, so the first change is measured from the start of the
	 * song.
	 */
	private void computeHarmonicRhythm() throws TonalAnalysisException {
		if (bestPathPhase1 != null) {

			Comparator<Long> longDescComparator = new Comparator<Long>() {
				// Descending order
				@Override
				public int compare(Long o1, Long o2) {
					return(o2.compareTo(o1));
				}
			};
		    // Frequency is built with the descending comparator, so its values iterate from
		    // largest to smallest.
		    Frequency HIOI = new Frequency(longDescComparator);
		    
		    GraphNode lastChangingNode = null;
		    long lastTime=0;
		    // This boolean shadows the field first inside the method, while last below still means
		    // the sink field.
		    boolean first = true;
		    for (GraphEdge graphEdge: bestPathPhase1) {
		    	if (first) {
		    		lastChangingNode = graphEdge.getTo();
		    		HIOI.addValue(lastChangingNode.getSegment().getFrom().getTime());
		    		first = false;
		    	}
				GraphNode toNode = graphEdge.getTo();	
				// The sink is excluded because it has no segment to read a time from; only nodes
				// for which isHarmomyChange reports a change against the last changing node add a
				// gap.
				if (toNode != last && toNode.isHarmomyChange(lastChangingNode)) {
					
					long hioi = toNode.getSegment().getFrom().getTime()-lastTime;
					HIOI.addValue(hioi);
					lastTime = toNode.getSegment().getFrom().getTime();
					lastChangingNode = toNode;
				}
			}
		    

		    // Frequency.valuesIterator yields each distinct value once, in comparator order, so
		    // with the descending comparator a tie in count goes to the largest value. Example:
		    // values 960, 480, 480 at resolution 480 give 480 / 480 = 1.0. The Dijkstra path
		    // always has at least two edges when it exists, so at least one value was added.
		    Long mostFrequent = null;
		    for (Iterator<Comparable<?>> values = HIOI.valuesIterator(); values.hasNext();) {
		    	Long value = (Long) values.next();
		    	if (mostFrequent == null || HIOI.getCount(value) > HIOI.getCount(mostFrequent)) {
		    		mostFrequent = value;
		    	}
		    }
		    
		    mostFrequentHioi = mostFrequent.doubleValue() / song.getResolution();
		}
	}

	/**
	 * If no segment has notes, no edges are built and the sink is unreachable, so the result is
	 * null.
	 */
	private void computeBestPath() {
		bestPathPhase1 = DijkstraShortestPath.findPathBetween(graph, first, last);
	}

	/**
	 * Prints the source of the first edge and then each to-node, so every vertex of the path
	 * appears once, in order.
	 */
	private void printGraphPath(List<GraphEdge> path) {
		boolean first = true;
		if (path != null)
			for (GraphEdge graphEdge: path) {
				if(first) {
					System.out.println(  graphEdge.getFrom().toString());
					first = false;
				}
				System.out.println( graphEdge.getTo().toString());
			}
	}

	/**
	 * Joins every node of a layer to every node of the next layer that exists, skipping segments
	 * with no SegmentGraphNodes, so rest-only stretches are bridged. The source feeds the first
	 * layer and the last layer feeds the sink, both with the EMPTY rule. A segment with notes but
	 * no key or chord candidates gives an empty layer; it still becomes lastLayer, so no edge
	 * crosses it.
	 */
	private void buildGraphEdges() {
		SegmentGraphNodes lastLayer = null;
		for (Segment segment: segments) {
			SegmentGraphNodes layer = (SegmentGraphNodes)segment.getDecoration(SegmentGraphNodes.class);
			if (layer != null) {
				Collection<GraphNode> thisNodes = layer.getNodes();
				// lastLayer is null only until the first segment with a layer has been seen.
				if (lastLayer == null) {
					//First layer
					for (GraphNode  thisLayerNode: thisNodes) {
						GraphEdge edge = new GraphEdge(first, thisLayerNode, TonalAnalysisWeights.EMPTY); 
						graph.addEdge(first, thisLayerNode, edge);
					}
				}else {
					//Connect to the previous layer
					Collection<GraphNode> previousNodes = lastLayer.getNodes(); 
					for (GraphNode previousLayerNode: previousNodes) {
						for (GraphNode thisLayerNode: thisNodes) {
							
							TonalAnalysisWeights rule = computeEdgeWeight(previousLayerNode, thisLayerNode);
							// The rule weight is scaled by the node weights, so the Dijkstra and
							// k-shortest searches see one number per edge.
							double weight = combineEdgeAndNodeWeights(previousLayerNode.getWeight(),
									thisLayerNode.getWeight(), rule.getWeight());
							GraphEdge edge = new GraphEdge(previousLayerNode, thisLayerNode, rule, weight); 
							graph.addEdge(previousLayerNode, thisLayerNode, edge);
						}
					}
				}
				lastLayer = layer;
			}
		}		
		// lastLayer is null when no segment had notes; then the sink gets no incoming edge.
		if (lastLayer != null) {
			Collection<GraphNode> previousNodes = lastLayer.getNodes(); 
			for (GraphNode previousLayerNode: previousNodes) {
				GraphEdge edge = new GraphEdge(previousLayerNode,last, TonalAnalysisWeights.EMPTY); 
				graph.addEdge(previousLayerNode, last, edge);
			}
		}
	}

	
	/**
	 * Example: node weights 0.8 and 0.5 with rule weight 0.9 give 0.9 * 0.5 = 0.45; the smaller
	 * node weight always sets the scale.
	 */
	private double combineEdgeAndNodeWeights(double fromNode, double toNode, float edge) {
		return edge * Math.min(fromNode, toNode);
	}

	TonalAnalysisWeights computeEdgeWeight(GraphNode fromNode, GraphNode toNode) {
		if (!fromNode.getKeySignature().equals(toNode.getKeySignature())) {
			return TonalAnalysisWeights.SCORE_KEY_CHANGE;
		}else {
			TonalAnalysisChord f = fromNode.getChord();
			TonalAnalysisChord t = toNode.getChord();
			int fDeg = fromNode.getDegree();
			int tDeg = toNode.getDegree();
			ChordType fCT = f.getChordType();
			ChordType tCT = t.getChordType();
			
			if (fDeg == 5 && fCT == ChordType.MAJ7MIN && tDeg == 1 && 
					  (tCT == ChordType.MAJOR || tCT == ChordType.MINOR) ) {
				return TonalAnalysisWeights.SCORE_D_V_MAJOR_PERFECT_7TH_MINOR_TO_I;
			}
			if (fDeg == 5 && fCT == ChordType.MAJ7MIN && tDeg == 6 && 
					  (tCT == ChordType.MAJOR || tCT == ChordType.MINOR) ) {
				return TonalAnalysisWeights.SCORE_D_V_MAJOR_PERFECT_7TH_MINOR_TO_VI;
			}
			if (fDeg == 5 && fCT == ChordType.MAJOR && tDeg == 1 && 
					  (tCT == ChordType.MAJOR || tCT == ChordType.MINOR) ) {
				return TonalAnalysisWeights.SCORE_D_V_MAJOR_PERFECT_TO_I;
			}
			if (fDeg == 7 && fCT == ChordType.DIM7MIN && tDeg == 1 && 
					tCT == ChordType.MAJOR ) {
				return TonalAnalysisWeights.SCORE_D_VII_DIMINISHED_7TH_TO_I;
			}
			if (fDeg == 7 && fCT == ChordType.DIM7DIM && tDeg == 1 && 
					tCT == ChordType.MINOR ) {
				return TonalAnalysisWeights.SCORE_D_VII_DIMINISHED_7TH_TO_I_MIN;
			}
			if (fDeg == 7 && fCT == ChordType.DIMINISHED && tDeg == 1 && 
					(tCT == ChordType.MAJOR || tCT == ChordType.MINOR) ) {
				return TonalAnalysisWeights.SCORE_D_VII_DIMINISHED_7TH_TO_I;
			}        
			if (fDeg == 3 && fCT == ChordType.MAJ7MAJ && tDeg == 1 && 
					tCT == ChordType.MINOR ) {
				return TonalAnalysisWeights.SCORE_D_III_CUATRIAD_MAJOR_TO_I;
			}
			if (fDeg == 3 && fCT == ChordType.MAJ7MIN && tDeg == 1 && 
					tCT == ChordType.MAJOR ) {
				return TonalAnalysisWeights.SCORE_D_III_CUATRIAD_MINOR_TO_I;
			}
			if (fDeg == 3 && fCT == ChordType.MINOR && tDeg == 1 && 
					tCT == ChordType.MAJOR ) {
				return TonalAnalysisWeights.SCORE_D_III_TRIAD_MINOR_TO_I;
			}
			if (fDeg == 3 && fCT == ChordType.AUG7MAJ && tDeg == 1 && 
					tCT == ChordType.MINOR ) {
				return TonalAnalysisWeights.SCORE_D_III_AUG7MAJ_TO_I;
			}
			if (fDeg == 3 && fCT == ChordType.MAJOR && tDeg == 1 && 
					tCT == ChordType.MAJOR ) {
				return TonalAnalysisWeights.SCORE_D_III_TRIAD_MAJOR_TO_I;
			}
			if (fDeg == 3 && fCT == ChordType.AUGMENTED && tDeg == 1 && 
					tCT == ChordType.MINOR ) {
				return TonalAnalysisWeights.SCORE_D_III_AUG_TO_I;
			}
			
			// All nine pairs of TONIC, SUBDOMINANT and DOMINANT are tested below; EMPTY is
			// returned only for a function outside those three.
			TonalFunction fTF = fromNode.getTonalFunction();
			TonalFunction tTF = toNode.getTonalFunction();
			
			if (fTF == TonalFunction.TONIC && tTF == TonalFunction.DOMINANT) {
				return TonalAnalysisWeights.SCORE_T_D;
			}
			if (fTF == TonalFunction.TONIC && tTF == TonalFunction.SUBDOMINANT) {
				return TonalAnalysisWeights.SCORE_T_SD;
			}
			if (fTF == TonalFunction.TONIC && tTF == TonalFunction.TONIC) {
				return TonalAnalysisWeights.SCORE_T_T;
			}
			if (fTF == TonalFunction.SUBDOMINANT && tTF == TonalFunction.DOMINANT) {
				return TonalAnalysisWeights.SCORE_SD_D;
			}
			if (fTF == TonalFunction.SUBDOMINANT && tTF == TonalFunction.TONIC) {
				return TonalAnalysisWeights.SCORE_SD_T;
			}
			if (fTF == TonalFunction.SUBDOMINANT && tTF == TonalFunction.SUBDOMINANT) {
				return TonalAnalysisWeights.SCORE_SD_SD;
			}
			if (fTF == TonalFunction.DOMINANT && tTF == TonalFunction.SUBDOMINANT) {
				return TonalAnalysisWeights.SCORE_D_SD;
			}
			if (fTF == TonalFunction.DOMINANT && tTF == TonalFunction.DOMINANT) {
				return TonalAnalysisWeights.SCORE_D_D;
			}
			if (fTF == TonalFunction.DOMINANT && tTF == TonalFunction.TONIC) {
				return TonalAnalysisWeights.SCORE_D_T;
			}else {
				return TonalAnalysisWeights.EMPTY;
			}
		}
	}

	/**
	 * Builds one layer per segment with at least one non-rest element. Each node pairs a candidate
	 * key, a candidate chord and one tonal function that chord may have in that key, so a chord
	 * with no possible function adds no node. The segment's note set is shared by all its nodes
	 * for the melodic-conflict check.
	 */
	private void buildGraphNodes() throws IMException, TonalAnalysisException {
		graph = new DefaultDirectedWeightedGraph<>(GraphEdge.class);
		int ilayer = 0; 
		// The dummy source occupies layer 0, so real layers start at 1.
		first = new GraphNode(ilayer++, 0, null, null, null, 0, null, null); //dummy node
		graph.addVertex(first);
		for (Segment segment: segments) {
			TreeSet<ScoreSoundingElement> notes = song.getScoreSoundingElementsWithOnsetWithin(segment);
			TreeSet<ScoreNote> scoreNotes = new TreeSet<>();
			boolean noteFound = false;
			for (Iterator<ScoreSoundingElement> iterator = notes.iterator(); iterator.hasNext();) {
				ScoreSoundingElement sounding = iterator.next();
				if (!sounding.isRest()) {
					noteFound = true;
					scoreNotes.addAll(sounding.getAllScoreNotes());
				}
			}
			if (noteFound) {
				//add to the graph only segments with a least one note
				int indexInLayer = 0;
				ArrayList<GraphNode> nodes = new ArrayList<>();
				PossibleChords possibleChords = (PossibleChords)segment.getDecoration(PossibleChords.class);
				PossibleKeySignatures possibleKeySignatures = (PossibleKeySignatures)segment.getDecoration(PossibleKeySignatures.class);
				// Reads the decorations set by buildValidKeySignatures and buildChords; this step
				// must run after both.
				for (KeySignature ks: possibleKeySignatures.getPossibleKeySignatures()) {
					for (TonalAnalysisChord chord: possibleChords.getPossibleChords()) {
						int degree = computeDegree(chord, ks);
						Set<TonalFunction> tfs = computePossibleTonalFunctions(chord, ks, degree);
						for (TonalFunction tonalFunction: tfs) {	
							GraphNode node = new GraphNode(ilayer, indexInLayer++, segment, ks, chord, degree, tonalFunction, scoreNotes);

							node.computeHarmonicVsMelodicConflict();
							graph.addVertex(node);
							nodes.add(node);
						}
					}
				}
				// The decoration lets buildGraphEdges and tagNodesWithHarmonicRhythm find this
				// segment's nodes later.
				segment.addDecoration( new SegmentGraphNodes(nodes));
			}
			// Incremented for every segment, even rest-only ones, so a node's layer is its
			// segment's position plus 1; the lyrics in addAnalysisToSong show this number.
			ilayer++;
		}
		// The sink takes the layer after the last segment, i.e. the number of segments plus 1.
		last = new GraphNode(ilayer, 0, null, null, null, 0, null, null); //dummy node
		graph.addVertex(last);
	}


	/**
	 * The degree is the name of the ascending interval from the key's tonic to the chord root;
	 * example: tonic D and root A form a fifth, giving degree 5.
	 */
	int computeDegree(TonalAnalysisChord chord, KeySignature ks) throws IMException {
		return Interval.compute(ks.getPitchClass(), chord.getRoot(), 
				IntervalDirection.ASCENDING).getName();
	}

	/**
	 * Returns the functions a chord type may have on a degree in a major or minor key, possibly
	 * none. Example: in a major key, a MAJOR chord on degree 5 gives DOMINANT and TONIC, while
	 * MAJ7MIN there gives only DOMINANT. Degrees outside 1 to 7 throw a TonalAnalysisException,
	 * and any other mode throws an IMException.
	 */
	Set<TonalFunction> computePossibleTonalFunctions(TonalAnalysisChord chord, KeySignature ks, int degree) throws IMException, TonalAnalysisException {
		TreeSet<TonalFunction> result = new TreeSet<>();
		if (ks.getMode() == Mode.MAJOR) {
			//TODO chord inversion
			switch (degree) {
			case 1: if (chord.getChordType() == ChordType.MAJOR) result.add(TonalFunction.TONIC); break;
			case 2: 
				if (chord.getChordType() == ChordType.MINOR || chord.getChordType() == ChordType.MIN7MIN || 
				chord.getChordType() == ChordType.MAJOR || chord.getChordType() == ChordType.MAJ7MAJ)
				{ 
					result.add(TonalFunction.SUBDOMINANT);
				} 
				break;
			case 3:					
				if (chord.getChordType() == ChordType.MINOR) {
					result.add(TonalFunction.TONIC); 
					result.add(TonalFunction.DOMINANT);
					result.add(TonalFunction.SUBDOMINANT);
				} else if (chord.getChordType() == ChordType.MIN7MIN) { 
					result.add(TonalFunction.DOMINANT);
					result.add(TonalFunction.SUBDOMINANT);
				}
				break;
			case 4: 
				if (chord.getChordType() == ChordType.MAJOR || chord.getChordType() == ChordType.MAJ7MAJ) 
				{
					result.add(TonalFunction.SUBDOMINANT);
				}
				break;
			case 5: 
				if (chord.getChordType() == ChordType.MAJ7MIN ) {
					result.add(TonalFunction.DOMINANT);
				}else if (chord.getChordType() == ChordType.MAJOR) {
					result.add(TonalFunction.DOMINANT);
					result.add(TonalFunction.TONIC);
				}
				break;
			case 6: 
				if (chord.getChordType() == ChordType.MINOR) {
					result.add(TonalFunction.TONIC); 
					result.add(TonalFunction.SUBDOMINANT);
				} else  if (chord.getChordType() == ChordType.MIN7MIN) {
					result.add(TonalFunction.SUBDOMINANT);
				} 
				break;
			case 7:				
				if (chord.getChordType() == ChordType.DIMINISHED || chord.getChordType() == ChordType.DIM7MIN) 
				{
					result.add(TonalFunction.SUBDOMINANT); 
					result.add(TonalFunction.DOMINANT); 
				}
				break;
			default: throw new TonalAnalysisException("Invalid degree: "+degree);
			}
		}else if (ks.getMode() == Mode.MINOR) {
			//TODO chord inversion
			switch (degree) {
			case 1: 
				if (chord.getChordType() == ChordType.MINOR) result.add(TonalFunction.TONIC); 
				break;
			case 2: 
				if (chord.getChordType() == ChordType.DIMINISHED || chord.getChordType() == ChordType.DIM7MIN ||
						chord.getChordType() == ChordType.MAJOR || chord.getChordType() == ChordType.MAJ7MAJ) 
				{ 
					result.add(TonalFunction.SUBDOMINANT);
				}
				break;
			case 3: 
				if (chord.getChordType() == ChordType.AUGMENTED || chord.getChordType() == ChordType.AUG7MAJ ) 
				{
					result.add(TonalFunction.DOMINANT);
				} else if (chord.getChordType() == ChordType.MAJ7MAJ ) 
				{
					result.add(TonalFunction.DOMINANT); 
					result.add(TonalFunction.SUBDOMINANT);
				} else if (chord.getChordType() == ChordType.MAJOR ) {
					result.add(TonalFunction.TONIC);
					result.add(TonalFunction.SUBDOMINANT);
				}
				break;
			case 4: 
				if (chord.getChordType() == ChordType.MINOR || chord.getChordType() == ChordType.MIN7MIN) {
					result.add(TonalFunction.SUBDOMINANT); 
				}
				break;
			case 5: 
				if (chord.getChordType() == ChordType.MAJ7MIN ) {
					result.add(TonalFunction.DOMINANT);
				}else if (chord.getChordType() == ChordType.MAJOR || chord.getChordType() == ChordType.MINOR) {
					result.add(TonalFunction.DOMINANT); 
					result.add(TonalFunction.TONIC);
				}
				break;
			case 6: 
				if (chord.getChordType() == ChordType.MAJ7MAJ) {
					result.add(TonalFunction.SUBDOMINANT); 
				} else if (chord.getChordType() == ChordType.MAJOR) {
					result.add(TonalFunction.SUBDOMINANT);
					result.add(TonalFunction.TONIC);
				}
				break;
			case 7:				
				if (chord.getChordType() == ChordType.DIMINISHED || chord.getChordType() == ChordType.DIM7DIM) {
					result.add(TonalFunction.SUBDOMINANT); 
					result.add(TonalFunction.DOMINANT); 
				}else if (chord.getChordType() == ChordType.MAJOR || chord.getChordType() == ChordType.MAJ7MIN) {
					result.add(TonalFunction.SUBDOMINANT); 
				}
				break;
			default: throw new TonalAnalysisException("Invalid degree: "+degree);
			}
		}else {
			throw new IMException("Invalid mode: "+ks.getMode());
		}
				
		return result;
	}

	/**
	 * This function iterates over all possible key signatures and check if notes in the segment fit the key signature
	 * @throws IMException
	 */
	private void buildValidKeySignatures() throws IMException{

		// Every pitch class is tried with every mode. A segment with no note or chord keeps all of
		// them, since match starts true.
		for (Segment segment: segments) {

			TreeSet<ScoreSoundingElement> notesInSegment = song.getScoreSoundingElementsWithOnsetWithin(segment);
			TreeSet<KeySignature> kss = new TreeSet<>();
			for (PitchClasses pc: PitchClasses.values()) {
				for (Mode mode: Mode.values()) {
					KeySignature ks = new KeySignature(segment.getFrom().getTime(), pc.getPitchClass(), mode);
					boolean match = true;
					// prev is reset for each candidate key, so the first single note is checked
					// with a direction computed from null.
					ScoreNote prev = null;
					// The loop stops at the first note outside the scale, because match is part of
					// its condition.
					for (Iterator<ScoreSoundingElement> iterator = notesInSegment.iterator(); match && iterator.hasNext();) {
						ScoreSoundingElement sse = iterator.next();
						if (sse instanceof ScoreNote) {
							ScoreNote sn = (ScoreNote) sse;
							ScaleDirection dir = sn.computeDirection(prev);
							match = ks.noteBelongsToKeyScale(dir, sn.getPitchClass());
							prev = sn;
						} else if (sse instanceof ScoreChord) {
							ScoreChord sc = (ScoreChord)sse;
							TreeSet<ScoreNote> sns = sc.getAllScoreNotes();
							for(ScoreNote scoreNote: sns) { 
								// Chord notes are checked with ScaleDirection.ANY, since a chord
								// gives no melodic direction; the && stops checking after the
								// first miss.
								match = match && ks.noteBelongsToKeyScale(ScaleDirection.ANY, scoreNote.getPitchClass());
							}
						} 
					}
					if (match) {
						kss.add(ks);
					} 
				}
			}

			PossibleKeySignatures pks = new PossibleKeySignatures(kss);
			segment.addDecoration(pks);
		}
	}

	/**
	 * Every note starting in the segment, including the notes of chords, goes to ChordFinder, and
	 * its candidate set is stored as the segment's PossibleChords.
	 */
	private void buildChords() throws TonalAnalysisException {
		for (Segment segment: segments) {
			TreeSet<ScoreSoundingElement> soundingInSegment = song.getScoreSoundingElementsWithOnsetWithin(segment);
			TreeSet<ScoreNote> notesInSegment = new TreeSet<>();
			for (ScoreSoundingElement se: soundingInSegment) {
				notesInSegment.addAll(se.getAllScoreNotes());
			}
			ChordFinder cf = new ChordFinder(notesInSegment);
			Set<TonalAnalysisChord> cs = cf.findChords();
			PossibleChords ch = new PossibleChords(cs);
			segment.addDecoration(ch);
		}
	}

	/**
	 * Divide time into segments
	 * @throws IMException
	 */
	private void buildSegments() throws IMException {
		// Each bar is cut into slices as long as the shortest element starting in it. A slice
		// holding only rests or nothing is merged into the slice before it in the same bar.
		// Example: a 1920-tick bar with shortest note 480 gives slices at 0, 480, 960 and 1440; if
		// 960 holds only rests, the 480 slice is stretched to 1440. The first slice of a bar is
		// always kept, since lastSegment resets per bar.
		segments = new ArrayList<>();
		int resolution = song.getResolution();
		TreeSet<Bar> bars = song.getBars();
		for (Bar bar: bars) {
			TimeSignature ts = song.getTimeSignatureAtBar(bar);
			long barDuration = ts.getMeasureDuration(resolution);
			TreeSet<ScoreSoundingElement> snotes= song.getScoreSoundingElementsWithOnsetWithin(bar.getTime(), bar.getTime()+barDuration);
			long minDur = Long.MAX_VALUE; 
			for (ScoreSoundingElement scoreNote : snotes) {
				minDur = Math.min(minDur, scoreNote.getDuration(resolution));
			}
			Segment lastSegment = null;
			long endTime = bar.getTime()+barDuration;
			for (long time = bar.getTime(); time < endTime; time += minDur) {				
				Segment segment = new Segment(time, time+minDur);
				if (lastSegment != null && containsOnlyRests(segment)) {
					//do not add, join with the previous (extend lastSegment to to)
					lastSegment.getTo().setTime(time+minDur);
				}else {
					segments.add(segment);
					lastSegment = segment;
				}
			}
		}
	}

	/**
	 * True when no non-rest note starts in the segment, including when nothing starts there at
	 * all.
	 */
	private boolean containsOnlyRests(Segment segment) {
		TreeSet<ScoreNote> sn = new TreeSet<>();
		for (ScoreSoundingElement se: song.getScoreSoundingElementsWithOnsetWithin(segment)) {
			sn.addAll(se.getAllScoreNotes());
		}
		if (getPitchClassesInSetNotRests(sn).size() > 0)
			return false; //contains notes which are not rest
		else
			return true; //segment contains nothing or a rests
	}

	/**
	 * Duplicate pitch classes collapse in the set, so only its size matters to containsOnlyRests.
	 */
	private Set<PitchClass> getPitchClassesInSetNotRests(TreeSet<ScoreNote> scoreNotesWithOnsetWithin) {
		TreeSet<PitchClass> pclasses = new TreeSet<>();
		for (Iterator<ScoreNote> iterator = scoreNotesWithOnsetWithin.iterator(); iterator.hasNext();) {
			ScoreNote note = iterator.next();
			if (!note.isRest()) {
				pclasses.add(note.getPitchClass());
			}
		}
		return pclasses;
	}

	/**
	 * Gives every single note of each part a melodic role from its rhythmic strength and its
	 * intervals to its neighbours. Each note starts as HARMONIC, and later tests may overwrite it.
	 * Chords are not classified, and a neighbour that is not a ScoreNote counts as missing.
	 */
	private void melodicAnalysis() throws IMException {
		TreeSet<Interval> SECONDS = new TreeSet<>();
		SECONDS.add(Intervals.SECOND_MINOR_DESC.createInterval());
		SECONDS.add(Intervals.SECOND_MAJOR_DESC.createInterval());
		SECONDS.add(Intervals.SECOND_MINOR_ASC.createInterval());
		SECONDS.add(Intervals.SECOND_MAJOR_ASC.createInterval());
		TreeSet<Interval> SECONDS_DESC = new TreeSet<>();
		SECONDS_DESC.add(Intervals.SECOND_MINOR_DESC.createInterval());
		SECONDS_DESC.add(Intervals.SECOND_MAJOR_DESC.createInterval());
		TreeSet<Interval> SECONDS_ASC = new TreeSet<>();
		SECONDS_ASC.add(Intervals.SECOND_MINOR_ASC.createInterval());
		SECONDS_ASC.add(Intervals.SECOND_MAJOR_ASC.createInterval());
		Interval UNISON = Intervals.UNISON_PERFECT.createInterval();
		


		int resolution = song.getResolution();
		for (Part part: song.getParts()) {
			
			ArrayList<ScoreSoundingElement> vs = part.getScoreSoundingElementsAsVector(); //non-polyphonic
			
			for (int i=0, size=vs.size(); i<size; i++) {
				ScoreNote snote = null;
				if (vs.get(i) instanceof ScoreNote) {
					snote = (ScoreNote) vs.get(i);
				}
				
				ScoreSoundingElement prevSE = i==0? null: vs.get(i-1);
				ScoreSoundingElement nextSE = i==size-1? null: vs.get(i+1);
				ScoreNote prev = null;
				if (prevSE instanceof ScoreNote) {
					prev = (ScoreNote) prevSE;
				}				
				ScoreNote next = null;
				if (nextSE instanceof ScoreNote) {
					next = (ScoreNote) nextSE;
				} 
				
				
				/*
				 * Note stability
				 */
				if (snote != null) {
					
          			NoteMelodicAnalysisDecoration ma = new NoteMelodicAnalysisDecoration();
	    			snote.addDecoration(ma); 
					Bar bar = song.getBarAtTime(snote.getTime());
	    			TimeSignature ts = song.getTimeSignatureAtBar(bar);
	    			// A lower stability rank means a more stable beat; a note is strong only when
	    			// its rank is below both neighbours', and a note at either end of the part is
	    			// taken as strong.
	    			int strength = ts.stabilityRank(ts.getBeat(resolution, snote.getTime()));
	    			boolean isStrong;
	    			if (prev != null && next != null) {
	    				int strengthPrev = ts.stabilityRank(ts.getBeat(resolution, prev.getTime()));
	    				int strengthNext = ts.stabilityRank(ts.getBeat(resolution, next.getTime())); 
	    				isStrong = strength < strengthPrev && strength < strengthNext;
	    			}else { //suppose it is strong
	    				isStrong = true;
	    			}
					
	    			Interval prevI = null;
	    			Interval nextI = null;
					// A neighbour at the same onset gives no interval, which rules out the tests
					// that need both intervals.
					if (prev != null && snote != null && prev.getTime() != snote.getTime()) {
						prevI = Interval.compute(prev, snote); 
					}
					if (next != null && snote != null && next.getTime() != snote.getTime()) {
						nextI = Interval.compute(snote, next);
					}
					
					
					
					// Equal figures on all three notes give a ratio of 1.0; without both intervals
					// the ratio is 0.0, which passes every ratio <= 1.0 test.
					double ratio;
					if ( prevI!= null && nextI !=null) {
						ratio = ((snote.getFigure().getRatio() / prev.getFigure().getRatio()) * 
							(snote.getFigure().getRatio() / next.getFigure().getRatio()));
					}else {
						ratio = 0.0;
					}

					setMelodicAnalysis(snote, MelodicAnalysisNoteKinds.HARMONIC, true);
					// A strong note reached by unison and left by a second is a suspension when
					// tied from the previous note, otherwise an appoggiatura.
					if (isStrong && prevI != null && nextI != null && prevI.equals(UNISON) && SECONDS.contains(nextI)) {
						//Suspension/appogiatura
						if (snote.getTiedFrom() == null) {
							//not tied from a previous note
							setMelodicAnalysis(snote, MelodicAnalysisNoteKinds.APPOGIATURA, false);
						} else {
							setMelodicAnalysis(snote, MelodicAnalysisNoteKinds.SUSPENSION, false);
						}
					} else if (prevI != null && nextI != null && !isStrong 
							&& ratio <= 1.0) {
						// prev is the element just before, so its decoration was already set
						// earlier in this loop and its kind can be read here.
						if ((SECONDS_DESC.contains(prevI) && SECONDS_ASC.contains(nextI) ||
								SECONDS_ASC.contains(prevI) && SECONDS_DESC.contains(nextI)) &&
								getMelodicAnalysis(prev).getKind() == MelodicAnalysisNoteKinds.HARMONIC) {
							//Neighbour tone
							setMelodicAnalysis(snote, MelodicAnalysisNoteKinds.NEIGHBOUR_TONE, false);
						}
						// Passing tones need both seconds in the same direction and neighbour
						// tones need opposite directions, so at most one of the two tests matches.
						if (SECONDS_DESC.contains(prevI) && SECONDS_DESC.contains(nextI) ||
							SECONDS_ASC.contains(prevI) && SECONDS_ASC.contains(nextI)) {
							//Passing tone
							setMelodicAnalysis(snote, MelodicAnalysisNoteKinds.PASSING_TONE, true);
						}
					}
					
					// Runs after the other tests, so a unison to the next note overrides them;
					// with no previous interval the ratio is 0.0, so this still applies.
					if (ratio <= 1.0 && nextI != null && nextI.equals(UNISON)) {
						//ANTICIPATION: ratio composed by previous and next and it is lower than 1.0
						setMelodicAnalysis(snote, MelodicAnalysisNoteKinds.ANTICIPATION, true);
					}

				}
			}			
		}
	}

	/**
	 * Set the melodic analysis to a note
	 * @param snote
	 * @param ma
	 * @param dependsOnHarmony
	 */
	private void setMelodicAnalysis(ScoreNote snote, MelodicAnalysisNoteKinds ma, boolean dependsOnHarmony) {
		// Relies on the decoration added at the start of the note's analysis; calling this for a
		// note that did not get one would fail on dec.
		NoteMelodicAnalysisDecoration dec = (NoteMelodicAnalysisDecoration)snote.getDecoration(NoteMelodicAnalysisDecoration.class);
		dec.setKind(ma);
		dec.setWaitingForHarmony(dependsOnHarmony);
	}

	public static NoteMelodicAnalysisDecoration getMelodicAnalysis(ScoreNote snote) {
		return (NoteMelodicAnalysisDecoration)snote.getDecoration(NoteMelodicAnalysisDecoration.class);
	}

	/**
	 * Writes the graph in DOT format. Example: layer 3 with index 12 gets the id 30012, which
	 * stays unique while indices stay below 10000. Edges of weight 0 are drawn invisible, and the
	 * writer is closed even when export fails.
	 */
	public void exportGraphDot(String output) throws IOException {
		VertexNameProvider<GraphNode> vertexLabels = new VertexNameProvider<GraphNode>() {
			@Override
			public String getVertexName(GraphNode component) {
				return component.toString();
			}
		};
		VertexNameProvider<GraphNode> vertexIds = new VertexNameProvider<GraphNode>() {

			@Override
			public String getVertexName(GraphNode component) {
				return new Integer(component.getIlayer()*10000+component.getIndexInLayer()).toString();
			}
		};

		EdgeNameProvider<GraphEdge> ep = new EdgeNameProvider<GraphEdge>() {
			@Override
			public String getEdgeName(GraphEdge edge) {				
				return edge.toWeightString();
			}
		};
		ComponentAttributeProvider<GraphNode> vcp = new ComponentAttributeProvider<GraphNode>() {
			@Override
			public Map<String, String> getComponentAttributes(GraphNode component) {
				return new Hashtable<>();
			}
		};
		ComponentAttributeProvider<GraphEdge> ecp = new ComponentAttributeProvider<GraphEdge>() {
			@Override
			public Map<String, String> getComponentAttributes(GraphEdge component) {
				Map<String, String> result = new Hashtable<>();
				if (component.getWeight()==0) {
					result.put("style", "invis");
				}
				return result;
			}
		};

		DOTExporter<GraphNode, GraphEdge> exporter = new DOTExporter<GraphNode, GraphEdge>(vertexIds, vertexLabels, ep, vcp, ecp);
		BufferedWriter out = new BufferedWriter(new FileWriter(output));
		try {
			exporter.export(out, graph);
		} finally {
			out.close();
		}

	}

	public Graph<GraphNode, GraphEdge> getGraph() {
		return graph;
	}

	
	/**
	 * Stores nothing; the info and data arguments are ignored.
	 */
	@Override
	public void put(String info, Object data) {
		
	}

	/**
	 * Returns null for every key, whatever put received before.
	 */
	@Override
	public Object get(String info) {
		return null;
	}
}
