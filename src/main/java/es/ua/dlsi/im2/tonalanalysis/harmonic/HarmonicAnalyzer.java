package es.ua.dlsi.im2.tonalanalysis.harmonic;

import es.ua.dlsi.im2.io.MidiSongImporter;
import es.ua.dlsi.im2.model.ChordType;
import es.ua.dlsi.im2.model.Harmony;
import es.ua.dlsi.im2.model.IMException;
import es.ua.dlsi.im2.model.Note;
import es.ua.dlsi.im2.model.Part;
import es.ua.dlsi.im2.model.PitchClass;
import es.ua.dlsi.im2.model.Segment;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.model.TimedElement;
import es.ua.dlsi.im2.tonalanalysis.ITonalAnalyzer;
import es.ua.dlsi.im2.tonalanalysis.TonalAnalysis;
import es.ua.dlsi.im2.tonalanalysis.TonalAnalysisException;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Bruto prototype:
 * - Parts are merged
 * - Minimal segments are built, which end in any change of note.
 * - Adjacent segments are merged while the merged segment scores at least as much as both parts.
 */
public class HarmonicAnalyzer implements ITonalAnalyzer {
	/* Música a analizar */
	Song song = null;
	
	/* Todas las notas de la canción, de todas las partes. */
	TreeSet<Note> notes = null;
	
	/* Segmentaria de las notas. Se generan a partir de las notas originales.
	 * En caso de continuación de una nota anterior, se generan dos, una 
	 * para la parte no coincidente y otra para el resto.*/
	TreeSet<Note> segmentedNotes = null;
	
	/* Análisis tonal, resultado de todos los resultados calculados */
	TonalAnalysis analysis = null;
	
	/* Segmentos mínimos */
	ArrayList<Segment> minimalSegments = null;
	
	/* Segmentación propueesta */
	ArrayList<Segment> segments = null;
	
	/* Etiquetas de acorde para las 12 raíces y cada tipo de acorde del vocabulario */
	ArrayList<WeightedChordLabel> labels = null;

	/* Metodo de pesar acordes */
	IWeightingStrategy weightingStrategy = null;
	
	/* Onsets para el análisis externo */
	ArrayList<Long> onsets = null;
	
	/* Vocabulario */
	AnalysisVocabulary vocabulary = null;
	
	/**
	 * Une todas las voces en una misma secuencia y prepara una copia
	 * de las notas para su segmentación.
	 */
	private void mergeScoreParts() {
		// All parts go into one sorted set, and notes that the Note ordering deems equal are kept
		// once.
		notes = new TreeSet<Note>();
		for (Part part : song.getParts()) {
			notes.addAll(part.getPlayedNotes());			
		}
		segmentedNotes = new TreeSet<Note>();
		for (Note n : notes) {
			// Copies without a part, so later splitting never alters the parts' own notes.
			segmentedNotes.add(new Note(null, n.getTime(), n.getMidiPitch(), n.getDuration()));
		}
	}
	
	/**
	 * Build 12 x vocabulary labels, one for each pitch class and each
	 * chord type in the analysis vocabulary.
	 */
	private void buildProfiles() {
		labels = new ArrayList<WeightedChordLabel>();
		for (PitchClass pitch : PitchClass.OCTAVE_SHARPS) {
			for (ChordType type : vocabulary.getProfiles()) {
				labels.add(new WeightedChordLabel(pitch, type));
			}
		}
	}
	
	
	/**
	 * Proporciona un TreeSet con las notas segmentadas que
	 * están incluídas en un segmento dado.
	 */
	private TreeSet<Note> getSegmentedNotes(Segment segment) {
		TreeSet<Note> result = new TreeSet<Note>();
		Note from = new Note(null, segment.getFrom().getTime(),0, 0);
		Note to = new Note(null, segment.getTo().getTime(), 0, 0);
		// The range includes the start and excludes the end, so a note starting exactly at the
		// segment end belongs to the next segment.
		result.addAll(this.segmentedNotes.subSet(from, to));
		return result;
	}
	
	/**
	 * Modifica las notas segmentadas (durante la generación de segmentos mínimos)
	 * para que correspondan con los onsets: las notas que suenan en el instante
	 * dado se dividen en dos.
	 * @param time instante de división
	 */
	private void splitNotes(long time) {
		TreeSet<Note> removeNotes = new TreeSet<Note>();
		TreeSet<Note> addNotes = new TreeSet<Note>();
		
		for (Note n : this.segmentedNotes) {
			// Only notes that strictly straddle the time are split. A note at 0 lasting 960, split
			// at 480, becomes 0+480 and 480+480.
			if (n.getTime() < time && n.getTime() + n.getDuration() > time ) {
				removeNotes.add(n);
				addNotes.add(new Note(null, n.getTime(), n.getMidiPitch(), time - n.getTime()));
				addNotes.add(new Note(null, time, n.getMidiPitch(), n.getDuration() - (time - n.getTime())));
			}
		}
		// Changes are applied after the loop, because altering a TreeSet while iterating it throws
		// ConcurrentModificationException.
		this.segmentedNotes.removeAll(removeNotes);
		this.segmentedNotes.addAll(addNotes);
	}
	
	/**
	 * Divide la secuencia en segmentos mínimos que acaben en cualquier
	 * cambio de nota. En notas prolongadas, esto da lugar a segmentos
	 * con onsets en esta nota prolongada.
	 */
	private void buildMinimalSegments() {
		buildMinimalSegments(0);
	}
	
	/**
	 * With threshold 0, every later onset opens a segment. The loop walks the unsplit notes, so
	 * splitting segmentedNotes does not disturb it.
	 */
	private void buildMinimalSegments(long threshold) {
		minimalSegments = new ArrayList<Segment>();
		Segment s = null;
		for (Note n : notes) {
			Logger.log(getClass(), "pitch="+n.getMidiPitch() + " onset=" + n.getTime() + " duration=" + n.getDuration());
			if (minimalSegments.size() == 0) {
				s = new Segment(n.getTime(), n.getTime() + n.getDuration());
				minimalSegments.add(s);
			} else {
				// Notes within threshold of the current segment's start join it. The previous
				// segment is cut at the new onset, and the last one keeps its first note's end.
				if (n.getTime() > s.getFrom().getTime() + threshold) {
					s.setTo(new TimedElement(n.getTime()));
					s = new Segment(n.getTime(), n.getTime() + n.getDuration());
					minimalSegments.add(s);					
					// Notes still sounding are split here, so each segmented note lies inside one
					// minimal segment.
					this.splitNotes(n.getTime());
				}						
			}
		}
	}
	
	/**
	 * Acción principal: Calcula la puntuación de un segmento
	 * para todos los acordes.
	 */
	private void computeSegmentScore(Segment segment) {
		TreeSet<Note> segmentNotes = this.getSegmentedNotes(segment);
	
		// Obtener etiquetas acumuladas del segmento
		SegmentLabels segmentLabels = (SegmentLabels) segment.getDecoration(SegmentLabels.class);
		// An existing decoration is reused and cleared, so rescoring replaces labels instead of
		// adding to them.
		if (segmentLabels == null) {
			segmentLabels = new SegmentLabels();
		} else {
			segmentLabels.clear();
		}
		
		// Ponderar para todos los acordes en las notas
		for (WeightedChordLabel label : labels) {
			// Each segment scores its own copy, so the template labels keep weight 0.
			WeightedChordLabel weightedLabel = new WeightedChordLabel(label);
			weightingStrategy.computeWeight(weightedLabel, segmentNotes, vocabulary);
			segmentLabels.add(weightedLabel);
		}
		
		// Asignar el conjunto de etiquetas calculado al segmento
		segment.addDecoration(segmentLabels);
	}

	/**
	 * Obtener la puntuación, que con el método iterativo de resolución es
	 * el máximo de las puntuaciones
	 */
	private double getSegmentScore(Segment segment) {
		// An unscored segment scores 0.
		double weight = 0.0;
		SegmentLabels labels = (SegmentLabels) segment.getDecoration(SegmentLabels.class);
		if (labels != null) weight = labels.getBestLabel().getWeight();
		return weight;
	}

	/**
	 * Obtener el índice de un segmento
	 */
	private int getSegmentIndex(long id) {
		// Returns -1 when no kept segment has the ID.
		int i = 0, index = -1;
		while (i < segments.size() && index == -1) {
			if (segments.get(i).getID() == id) index = i;
			else i++;
		}
		return index;
	}

	/**
	 * Obtener el segmento mínimo que podría unirse con segmentos anteriores.
	 * Este segmento es el primero con un onset mayor o igual que el tiempo dado.
	 * Si se recibe time=-1, se devuelve el primer segmento mínimo.
	 */
	private int getMinimalSegmentIndex(long time) {
		// Returns -1 when every minimal segment starts before time.
		int i = 0, index = -1;
		while (i < minimalSegments.size() && index == -1) {
			long t = minimalSegments.get(i).getFrom().getTime();
			if (time <= t) index = i; else i++;
		}
		return index;
	}
	
	/**
	 * Realiza el proceso de búsqueda iterativa del intervalo óptimo.
	 */
	private void runHarmAnSearch(boolean fromStart) {
		// fromStart drops every kept segment. Otherwise the segments already kept stay fixed.
		if (segments == null || fromStart) {
			segments = new ArrayList<Segment>();			
		}
		
		if (minimalSegments.size() > 0) {			
			int i = 0;
			// Obtener primer segmento a unir con segmentos anteriores
			if (segments.size() > 0) {
				// When resuming, the search restarts at the first minimal segment starting at or
				// after the end of the last kept segment. If none does, i is -1 and nothing is
				// added.
				long start = segments.get(segments.size() - 1).getTo().getTime();
				i = getMinimalSegmentIndex(start);
			}			
			if (i >= 0) {
				// uv -> segmento en unión de segments con vw
				Segment uv = minimalSegments.get(i++).clone();
				Segment vw = null, uw = null;
				// Puntuar uv
				computeSegmentScore(uv);
				while (i < minimalSegments.size()) {
					vw = minimalSegments.get(i).clone();
					uw = new Segment(uv.getFrom().getTime(), vw.getTo().getTime());
					// The joined segment keeps the ID of its first part, so a kept segment carries
					// the ID of its leftmost piece.
					uw.setID(uv.getID());
					// Puntuar vw y uw
					computeSegmentScore(vw);				
					computeSegmentScore(uw);
					// Merges when the joined segment scores at least the sum of its two halves, so
					// ties merge. With uv 5 and vw 3, a uw of 8 merges; a uw of 7 keeps uv and
					// moves on from vw.
					if (getSegmentScore(uw) < getSegmentScore(uv) + getSegmentScore(vw)) {
						// No hay unión posible, desplazamiento
						segments.add(uv);						
						uv = vw;
					} else {
						uv = uw;
					}
					i++;
				}
				// The last open segment is always kept, whether or not it absorbed anything.
				segments.add(uv);
			}
		} 
	}
	
	private void mergeAdjacentRepeatedLabels() {
		ArrayList<Segment> toRemove = new ArrayList<Segment>();
		boolean removed = false;
		Segment sleft = segments.get(0);
		for (int i = 1; i < segments.size(); i++) {
			if (!removed) {
				sleft = segments.get(i-1);			
			}
			Segment sright = segments.get(i);
			WeightedChordLabel lleft = ((SegmentLabels) sleft.getDecoration(SegmentLabels.class)).getBestLabel();
			WeightedChordLabel lright = ((SegmentLabels) sright.getDecoration(SegmentLabels.class)).getBestLabel();
			if (lleft.equals(lright)) {
				sleft.setTo(sright.getTo());
				computeSegmentScore(sleft);
				toRemove.add(sright);
				removed = true;
			} else {
				removed = false;
			}
		}		
		segments.removeAll(toRemove);
	}
	
	private void printResult() {
		for (Segment segment : segments) {
			SegmentLabels labels = (SegmentLabels) segment.getDecoration(SegmentLabels.class);
			System.out.println(segment + " " + labels.getBestLabel());
		}
	}
	
	/**
	 * Adaptar el análisis propio al formato de análisis externo.
	 */
	private void buildHarmonicAnalysisOutput() {
		// One harmony per segment at its onset. A user label wins over the computed one.
		for (Segment segment : segments) {
			SegmentLabels labels = (SegmentLabels) segment.getDecoration(SegmentLabels.class);
			WeightedChordLabel label = labels.getBestLabel();
			Harmony harmony = new Harmony(segment.getFrom().getTime(), label.root, label.type.getEquivalentHarmonyKind());
			analysis.addHarmony(harmony);
		}
	}
	
	/**
	 * Points must be ascending. Each point starts a segment that ends at the next point, and the
	 * last runs to the song's end. Points 0, 960 and 1440 give [0,960), [960,1440) and [1440,end).
	 */
	private void setSegments(ArrayList<Long> segmentPoints) {
		if (segments != null) segments.clear();
		else segments = new ArrayList<Segment>();
		
		for (int i = 0; i < segmentPoints.size(); i++) {
			long from = segmentPoints.get(i), to = 0;
			if (i < segmentPoints.size() - 1) {
				to = segmentPoints.get(i+1);
			} else {
				to = song.getSongDuration();
			}
			Segment s = new Segment(from, to);
			this.computeSegmentScore(s);
			segments.add(s);	
		}
	}
	
	private void buildVocabulary() {
		// Built only when none was supplied through put, so a supplied vocabulary is kept.
		if (vocabulary == null) {
			vocabulary = new AnalysisVocabulary();
			vocabulary.add(ChordType.MAJOR, 5, "maj");
			
			vocabulary.add(ChordType.MAJ7MIN, 4, "7");
			vocabulary.add(ChordType.MINOR, 3, "m");
			
			vocabulary.add(ChordType.DIM7DIM, 2, "fdim");
			vocabulary.add(ChordType.DIM7MIN, 1, "hdim");
			vocabulary.add(ChordType.DIMINISHED, 0, "dim");
		}
	}
	
	private void initInteraction() {
		// The first segment has labels because the search scores every segment it keeps.
		if (segments.size() > 0) {
			Segment s = segments.get(0);
			SegmentLabels labels = (SegmentLabels) s.getDecoration(SegmentLabels.class);
			labels.active = true;
		}		
	}

	@Override
	public TonalAnalysis analyze(Song song) throws TonalAnalysisException, IMException {
		// Onsets supplied through put switch to analysis at those fixed points.
		if (onsets == null) {
			this.song = song;
			analysis = new TonalAnalysis();
			
			weightingStrategy = WeightingFactory.create("Pardo");
			// The tie-breaker is static and shared by every label. It must be set before scoring,
			// because label ordering uses it.
			WeightedChordLabel.setTieBreakingStrategy(new PardoTieBreakingStrategy());
			buildVocabulary();
	
			mergeScoreParts();
			buildProfiles();
			
			buildMinimalSegments();
			runHarmAnSearch(true);
			buildHarmonicAnalysisOutput();	
			initInteraction();
			return analysis;
		} else {
			return analyze(song, onsets);
		}
	}
	
	/**
	 * No minimal segments are built here, and no segment is made active.
	 */
	public TonalAnalysis analyze(Song song, ArrayList<Long> segmentPoints) throws TonalAnalysisException, IMException {
		this.song = song;
		analysis = new TonalAnalysis();
		
		weightingStrategy = WeightingFactory.create("Pardo");
		WeightedChordLabel.setTieBreakingStrategy(new PardoTieBreakingStrategy());
		buildVocabulary();

		this.mergeScoreParts();
		this.buildProfiles();
		
		setSegments(segmentPoints);
		buildHarmonicAnalysisOutput();	
		return analysis;
	}	
	
	public ArrayList<Segment> getSegments() {
		return this.segments;
	}
	
	/**
	 * Main method for tests
	 */
	public static void main(String[] args) {
		try {
			String entrada = "testData/harmonic/ejemplo.mid";

			MidiSongImporter importer = new MidiSongImporter();
			Song s = importer.importSong(new File(entrada));
			HarmonicAnalyzer analyzer = new HarmonicAnalyzer();
			ArrayList<Long> onsets = new ArrayList<Long>();
			onsets.add(0l);
			onsets.add(960l);
			onsets.add(1440l);			
			analyzer.analyze(s, onsets);	
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * Recibir datos del exterior
	 * Si se usa info = "onsets" y data es un ArrayList<Long> se recogen los onsets.
	 * Si se usa info = "vocabulary" y data es un AnalysisVocabulary se recoge el vocabulario. 
	 */
	@Override
	public void put(String info, Object data) {
		// Any other key is ignored.
		if (info.equals("onsets")) onsets = (ArrayList<Long>) data;
		else if (info.equals("vocabulary")) vocabulary = (AnalysisVocabulary) data;
	}
	
	/**
	 * Devolver datos al exterior
	 * Si se usa info = "segments" devuelve el ArrayList<Segment> propuesta actual. 
	 * Si se usa info = "vocabulary" devuelve el AnalysisVocabulary actual. 
	 */
	@Override
	public Object get(String info) {
		// Returns the live list, not a copy. Unknown keys give null.
		if (info.equals("segments")) return segments;
		else if (info.equals("vocabulary")) return vocabulary;
		else return null;
	}
	
	/**
	 * Obtiene los puntos de partición de la configuración
	 * de puntos posibles actual.
	 * Es una lista ordenada de onsets que coinciden con los
	 * puntos de inicio = fin de segmentos.
	 * @return ArrayList<Long>, con los onsets en orden
	 */
	public ArrayList<Long> getPartitionPoints() {
		ArrayList<Long> ppoints = new ArrayList<Long>();
		for (Segment s : minimalSegments) {
			ppoints.add(s.getFrom().getTime());
		}
		// n minimal segments give n+1 points, ending with the end of the last one. No segments
		// give an empty list.
		if (!minimalSegments.isEmpty()) ppoints.add(minimalSegments.get(minimalSegments.size() - 1).getTo().getTime());
		return ppoints;
	}

	/**
	 * API para el HCI. Se cambia el acorde de un segmento.
	 */
	public boolean changeSegmentLabel(long segmentID, PitchClass root, ChordType type) {
		// Only the first segment with the ID changes, and the result is false when none has it.
		// The user label then overrides the computed best label.
		boolean ok = false;
		for (Segment seg : segments) {
			if (seg.getID() == segmentID) {
				SegmentLabels labels = (SegmentLabels) seg.getDecoration(SegmentLabels.class);
				labels.setUserLabel(root, type);
				ok = true;
				break;
			}			
		}
		return ok;
	}

	
	/**
	 * API pra el HCI. Cambio de offset manual. ID: Identificador del segmento cuyo
	 * offset se desea cambiar.
	 */
	public boolean changeSegmentOffset(long id, long offset) {
		boolean found = false;
		int index = getSegmentIndex(id);
		if (index >= 0) {
			found = true;
			long onset = segments.get(index).getFrom().getTime();
			Logger.log(getClass(), "Size before: " + segments.size());
			// The segment and all later ones are dropped. They are replaced by one active segment
			// with the same ID, running from the same onset to the new offset.
			segments.subList(index, segments.size()).clear();
			Logger.log(getClass(), "Size after: " + segments.size());			
			Segment s = new Segment(onset, offset);
			s.setID(id);
			computeSegmentScore(s);
			SegmentLabels labels = (SegmentLabels)s.getDecoration(SegmentLabels.class);
			labels.setActive(true);
			segments.add(s);
			// With segments at 0, 960 and 1440, ending the second at 1200 keeps [0,960), adds
			// [960,1200) and resumes at the first minimal onset of 1200 or later.
			runHarmAnSearch(false);
		}
		return found;
	}

	/**
	 * API para el HCI. Validación de un segmento.
	 * Devuelve el ID del siguiente segmento a validar.
	 * Si devuelve -1, se terminó el análisis. Si devuelve -2, error.
	 */
	public long validateSegment(long segmentID) {
		long nextID = -2;
		boolean next = false;
		for (Segment s : segments) {
			SegmentLabels labels = (SegmentLabels) s.getDecoration(SegmentLabels.class);
			// The first unvalidated segment after the given one becomes active, and its ID is
			// returned.
			if (next && !labels.validated) {
				nextID = s.getID();
				labels.setActive(true);
				break;
			} else {
				// Relies on IDs rising along the list. Every segment up to the given ID becomes
				// validated and inactive.
				if (s.getID() <= segmentID) {
					labels.setActive(false);
					labels.setValidated(true);
					next = (s.getID() == segmentID);
				}
			}
		}
		// Returns -1 when the ID was found but nothing later remains to validate, and -2 when the
		// ID was not found.
		if (next && nextID == -2) nextID = -1;
		return nextID;
	}
}
