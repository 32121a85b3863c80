/*
 * Decoration attached to a score note, recording the melodic kind assigned to it and a flag for
 * whether it is waiting for harmony.
 */
package es.ua.dlsi.im2.tonalanalysis;

import es.ua.dlsi.im2.model.IScoreSoundingElementDecoration;

public class NoteMelodicAnalysisDecoration implements IScoreSoundingElementDecoration {
	/**
	 * Stays null until setKind is called; GraphNode copies this value into its per-note analysis
	 * array.
	 */
	MelodicAnalysisNoteKinds kind;
	boolean waitingForHarmony;

	public final boolean isWaitingForHarmony() {
		return waitingForHarmony;
	}

	public final void setWaitingForHarmony(boolean waitingForHarmony) {
		this.waitingForHarmony = waitingForHarmony;
	}



	public final MelodicAnalysisNoteKinds getKind() {
		return kind;
	}

	public final void setKind(MelodicAnalysisNoteKinds kind) {
		this.kind = kind;
	}	
}
