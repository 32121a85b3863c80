package es.ua.dlsi.im2.tonalanalysis.academic;

import es.ua.dlsi.im2.model.ChordType;
import es.ua.dlsi.im2.model.IMException;
import es.ua.dlsi.im2.model.Interval;
import es.ua.dlsi.im2.model.IntervalDirection;
import es.ua.dlsi.im2.model.PitchClass;
import es.ua.dlsi.im2.model.ScoreNote;
import es.ua.dlsi.im2.tonalanalysis.TonalAnalysisException;
import es.ua.dlsi.im2.util.CombinationGenerator;
import es.ua.dlsi.im2.util.ICombinationGeneratorPrunner;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

/**
 * Algorithm to identify chords given a simultaneity of pitches.
 * 
 * The algorithm is based on the automatic generation of combinations of 
 * possible chords using all pitch classes as inputs that fulfill  a certain set 
 * of restrictions. Once these combinations are calculated, all possible chords 
 * compatible with each combination are returned by the algorithm.
 *
 */
public class ChordFinder
{

	/**
	 * The CombinationGenerator prunner used to perform backtracking to speed-up
	 * the algorithm, which consists on automatically generates all possible
	 * combinations of pitch classes applying a set of restrictions to the
	 * combinations of chords that are possible.
	 */
	ICombinationGeneratorPrunner prunner;

	/**
	 * The pitches that will be examined looking for chords.
	 */
	ArrayList<PitchClass> pitches;

	/**
	 * Creates a ChordFinder
	 * 
	 * @param sn
	 *            The simultaneity of pitch classes (represented as notes)
	 *            played at the same time that will be used as the input to look
	 *            for chords
	 */
	public ChordFinder(TreeSet<ScoreNote> sn)
	{
		// The TreeSet drops repeated pitch classes, so each class appears once in pitches, in the
		// set's order.
		TreeSet<PitchClass> setPitches = new TreeSet<PitchClass>();
		for (ScoreNote note : sn)
		{
			if (!note.isRest() && !note.isGraceNote())
			{
				setPitches.add(note.getPitchClass());
			}
		}

		// Copy to an ArrayList of duplicated pitches classes have been removed and
		// rests and grace notes have been  ignored
		pitches = new ArrayList<PitchClass>();
		pitches.addAll(setPitches);

		prunner = new ICombinationGeneratorPrunner()
		{
			/**
			 * Pruning algorithm
			 * 
			 * @param currentSolution
			 *            the solution we are checking for, {1,2,3,-1}, {1,2,-1,-1}, etc.
			 * @return true if the combinaiton is allowed
			 */
			@Override
			public boolean isValid(int[] currentSolution, int ielement)
					throws IMException
			{
				// No need to check root
				if (ielement == 0)
				{
					// The first slot is the root and has no earlier pitch to compare with.
					return true;
				}

				// We can add skip elements in any place

				if (currentSolution[ielement] == -1)
				{
					return true;
				}

				// Reject any element placed after a skipped one
				if (currentSolution[ielement - 1] == -1)
				{
					// Skips may only trail. Each accepted combination is therefore a leading run
					// of chosen pitches followed by skips.
					return false;
				}

				// Each chosen pitch must lie a third or a fifth above the previous one.
				return isThirdOrFifthInterval(
						pitches.get(currentSolution[ielement - 1]),
						pitches.get(currentSolution[ielement]));
			}
		};
	}

	/**
	 * Finds chords
	 * 
	 * @return A TreeSet of chords identified by the algorithm. A chord is added
	 *         to the TreeSet when it fulfills two necessary conditions:
	 * 
	 *         <p>
	 *         • Any pitch in the simultaneity must be part of the chord (in any
	 *         inversion).
	 *         </p>
	 *         <p>
	 *         • Neighboring tones grow by thirds or fifths above the bass.
	 *         </p>
	 * @throws TonalAnalysisException 
	 */
	public Set<TonalAnalysisChord> findChords() throws TonalAnalysisException
	{
		CombinationGenerator cg = new CombinationGenerator();
		// An empty simultaneity gives a zero-length array, and then no chord can be found.
		int[] elements = new int[pitches.size()];
		for (int i = 0; i < elements.length; i++)
		{
			// Each slot gets the count of pitch indices it may choose from. In a resulting
			// combination, -1 marks a skipped slot.
			elements[i] = elements.length; // Encapsule skip values
		}

		try
		{
			ArrayList<int[]> combinations = cg.generateAllNonRepeatedGroups(
					elements, prunner);

			Set<TonalAnalysisChord> result = new TreeSet<TonalAnalysisChord>();
			for (int[] combination : combinations)
			{
				ArrayList<PitchClass> chordPitches = new ArrayList<PitchClass>();
				for (int pitch : combination)
				{
					if (pitch != -1)
					{
						chordPitches.add(pitches.get(pitch));
					}
				}
				// Just chords with two or more notes
				if (chordPitches.size() >= 2)
					result.addAll(findHarmony(chordPitches));
			}

			return result;
		} catch (Exception e)
		{
			// Any failure, including an IMException from interval computation, is wrapped as a
			// TonalAnalysisException.
			throw new TonalAnalysisException(e);
		}
	}

	/**
	 * Gets the chords given a minimun number of notes that must form the chord
	 * 
	 * @param minSize
	 *            The minimun size the chord must have
	 * @return the set of chords that have notes number equal to or greater than
	 *         the value determined by the minimun size that the chord must have
	 * @throws TonalAnalysisException 
	 */
	public Set<TonalAnalysisChord> findChords(int minSize) throws TonalAnalysisException
	{
		Set<TonalAnalysisChord> chords = findChords();
		Set<TonalAnalysisChord> result = new TreeSet<TonalAnalysisChord>();
		for(TonalAnalysisChord tonalAnalysisChord: chords)
		{
			// The size is taken from the chord type, not from the notes that were found.
			if(tonalAnalysisChord.getChordType().size() >= minSize)
			{
				result.add(tonalAnalysisChord);
			}
		}
		return result;
	}

	/**
	 * Checks if an interval between a bass note and another note is a third or a
	 * fifth for any quality and octave.
	 * 
	 * @param note
	 *            The bass note
	 * @param note2
	 *            The second pitch.
	 * @return True if the interval between the notes is third or fifth, false otherwise
	 * 
	 * @throws IMException
	 */
	private final boolean isThirdOrFifthInterval(PitchClass note,
			PitchClass note2) throws IMException
	{
		// The interval is measured ascending from the first pitch class. For example, C to E is a
		// third, while E to C is a sixth.
		Interval itv = Interval.compute(note, note2, IntervalDirection.ASCENDING);
		if (itv.getName() != 3 && itv.getName() != 5)
		{
			return false;
		}
		return true;
	}

	/**
	 * Finds the harmony represented by a set of notes.
	 * 
	 * @param notes
	 *            The notes
	 * @return The set of chords identified by the notes given as input. It
	 *         represents all possible inversions of the simultaneity of notes
	 *         given as input.
	 * @throws IMException
	 */
	static Set<TonalAnalysisChord> findHarmony(ArrayList<PitchClass> notes)
			throws IMException, TonalAnalysisException
	{
		Set<ChordType> pct = ChordType.getPossibleChordTypes(notes);
		// The first pitch is taken as the root, so the order of notes decides the root of every
		// chord returned.
		PitchClass root = notes.get(0);

		TreeSet<TonalAnalysisChord> result = new TreeSet<TonalAnalysisChord>();
		for (ChordType chordType : pct)
		{
			result.add(new TonalAnalysisChord(root, chordType, notes));
		}

		return result;
	}
}
