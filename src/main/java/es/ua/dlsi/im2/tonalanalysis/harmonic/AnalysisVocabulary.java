package es.ua.dlsi.im2.tonalanalysis.harmonic;

import es.ua.dlsi.im2.model.ChordType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The chord types an analysis may label, each with a priority (higher is preferred on a tie)
 * and a short description (the name used to print and to read a chord kind).
 */
public class AnalysisVocabulary {
	/**
	 * Chord types in the order they were added
	 */
	ArrayList<ChordType> profiles;
	HashMap<ChordType, Integer> priorities;
	HashMap<ChordType, String> descriptions;

	public AnalysisVocabulary() {
		profiles = new ArrayList<>();
		priorities = new HashMap<>();
		descriptions = new HashMap<>();
	}

	/**
	 * Adds a chord type to the vocabulary.
	 * @param type the chord type
	 * @param priority preference among labels of equal weight, higher is preferred
	 * @param description short name of the type, e.g. "maj" or "m"
	 */
	public void add(ChordType type, int priority, String description) {
		profiles.add(type);
		priorities.put(type, priority);
		descriptions.put(type, description);
	}

	/**
	 * @return the chord types, in the order they were added
	 */
	public ArrayList<ChordType> getProfiles() {
		return profiles;
	}

	/**
	 * @return the priority of a type of the vocabulary
	 */
	public int getPriority(ChordType type) {
		return priorities.get(type);
	}

	/**
	 * @return the description of the type, null if it is not in the vocabulary
	 */
	public String getDescription(ChordType type) {
		return descriptions.get(type);
	}

	/**
	 * @return the type with that description, null if none has it
	 */
	public ChordType getChordType(String description) {
		for (ChordType type : profiles) {
			if (descriptions.get(type).equals(description)) {
				return type;
			}
		}
		return null;
	}
}
