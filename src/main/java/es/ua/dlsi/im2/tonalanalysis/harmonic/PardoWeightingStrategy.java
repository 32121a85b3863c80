package es.ua.dlsi.im2.tonalanalysis.harmonic;

import es.ua.dlsi.im2.model.ChordType;
import es.ua.dlsi.im2.model.Note;
import es.ua.dlsi.im2.model.PitchClasses;

import java.util.TreeSet;

public class PardoWeightingStrategy implements IWeightingStrategy {
	@Override
	public void computeWeight(WeightedChordLabel chord, TreeSet<Note> notes, AnalysisVocabulary vocabulary) {
		double weight = 0.0;
		
		int[] notePitches = new int[12];
		int[] chordPitches = new int[12];
		int[] misses = new int[12];
		
		for (int i = 0; i < 12; i++) {
			// Luego se añade el valor del golpe de las notas.
			notePitches[i] = 0;
			// Se calcula el filtro de pitch-classes
			if (chord.getPitches().indexOf(new Integer(i)) == -1) {
				chordPitches[i] = -1; 
				misses[i] = 0;
			}
			else {
				chordPitches[i] = 1;
				misses[i] = 1;				
			}
		}
		
		for (Note n : notes) {
			// Every note counts once, whatever its duration or octave.
			notePitches[n.getMidiPitch() % 12]++;
			misses[n.getMidiPitch() % 12] = 0;
		}
		
		// Each note counts +1 on a chord tone and -1 elsewhere, and each chord tone with no note
		// costs 1. The test notes give C major 4 (C) + 4 (E) - 1 (D) - 1 (missing G) = 6.
		for (int i = 0; i < 12; i++) {
			// Guardar el peso...
			weight += notePitches[i] * chordPitches[i] - misses[i];
		}
		chord.setWeight(weight);
		
		// Calcular otros aspectos prima para el tie-breaking:
		// - El peso de la root (la cantidad de notas con golpe sobre ella)
		// - Prioridad del tipo de acorde
		
		int rootWeight = notePitches[chord.root.getSemitonesFromC()];
		// Tie-break data: the count of notes on the root and the type's priority in the
		// vocabulary.
		int priority = vocabulary.getPriority(chord.type);
		chord.putExtra(RootWeightTieBreakingStrategy.KEY, new Integer(rootWeight));
		chord.putExtra(ChordTypeTieBreakingStrategy.KEY, new Integer(priority));
	}
	
	/**
	 * TEST
	 */
	public static void main(String[] args) {
		TreeSet<Note> notes = new TreeSet<Note>();
		notes.add(new Note(null, 0, 48, 2));
		notes.add(new Note(null, 0, 52, 2));
		notes.add(new Note(null, 0, 60, 2));
		
		notes.add(new Note(null, 2, 48, 1));
		notes.add(new Note(null, 2, 52, 1));
		notes.add(new Note(null, 2, 62, 1));
		
		notes.add(new Note(null, 3, 48, 1));
		notes.add(new Note(null, 3, 52, 1));
		notes.add(new Note(null, 3, 64, 1));
		
		WeightedChordLabel label = new WeightedChordLabel(PitchClasses.C.getPitchClass(), ChordType.MAJOR);
		
		System.out.println(label); 
		
	}

}
