package es.ua.dlsi.im2.tonalanalysis.academic;

import es.ua.dlsi.im2.model.ISegmentDecoration;
import es.ua.dlsi.im2.model.KeySignature;

import java.util.Set;

/**
 * Maintains a set of key signatures for every possible key in a segment
 */
public class PossibleKeySignatures implements ISegmentDecoration {
	Set<KeySignature> keySignatures;

	/**
	 * Keeps the given set itself, and the getter returns that same reference, so any change to the
	 * set is shared.
	 */
	public PossibleKeySignatures( Set<KeySignature> ks) {
		keySignatures = ks;
	}

	final public Set<KeySignature> getPossibleKeySignatures() {
		return keySignatures;
	}
}
