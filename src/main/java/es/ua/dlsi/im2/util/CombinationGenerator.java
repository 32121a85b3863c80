package es.ua.dlsi.im2.util;

import es.ua.dlsi.im2.model.IMException;

import java.util.ArrayList;

/**
 * Generates combinations of indices by backtracking.
 */
public class CombinationGenerator {
	/**
	 * Generates every array as long as elements whose slot i holds either -1 (the slot is
	 * skipped) or an index from 0 to elements[i] - 1, with no index used twice. The arrays are
	 * built slot by slot, and a partial array is discarded, with all that would start with it,
	 * as soon as the prunner rejects the slot just filled.
	 * @param elements for each slot, the number of indices it may take
	 * @param prunner tells whether a partial combination may go on
	 * @return the complete combinations, each in its own array
	 */
	public ArrayList<int[]> generateAllNonRepeatedGroups(int[] elements, ICombinationGeneratorPrunner prunner) throws IMException {
		ArrayList<int[]> result = new ArrayList<>();
		int[] current = new int[elements.length];
		boolean[] used = new boolean[maxIndex(elements)];
		generate(elements, prunner, current, used, 0, result);
		return result;
	}

	/**
	 * Fills slot ielement with each allowed value in turn and goes on with the next slot.
	 */
	private void generate(int[] elements, ICombinationGeneratorPrunner prunner, int[] current, boolean[] used,
			int ielement, ArrayList<int[]> result) throws IMException {
		if (ielement == elements.length) {
			result.add(current.clone());
			return;
		}
		// Skip the slot
		current[ielement] = -1;
		if (prunner.isValid(current, ielement)) {
			generate(elements, prunner, current, used, ielement + 1, result);
		}
		// Or place an index not used yet
		for (int index = 0; index < elements[ielement]; index++) {
			if (!used[index]) {
				current[ielement] = index;
				if (prunner.isValid(current, ielement)) {
					used[index] = true;
					generate(elements, prunner, current, used, ielement + 1, result);
					used[index] = false;
				}
			}
		}
		current[ielement] = -1;
	}

	/**
	 * @return the largest number of indices any slot may take
	 */
	private int maxIndex(int[] elements) {
		int max = 0;
		for (int element : elements) {
			max = Math.max(max, element);
		}
		return max;
	}
}
