package es.ua.dlsi.im2.util;

import es.ua.dlsi.im2.model.IMException;

/**
 * Decides, while a combination is being built, whether it may go on.
 */
public interface ICombinationGeneratorPrunner {
	/**
	 * Checks the value just placed in a partial combination.
	 * @param currentSolution the combination built so far; only the slots up to ielement are set
	 * @param ielement the slot just filled
	 * @return true if the combination may go on, false to discard it and every combination that
	 *         starts with it
	 */
	boolean isValid(int[] currentSolution, int ielement) throws IMException;
}
