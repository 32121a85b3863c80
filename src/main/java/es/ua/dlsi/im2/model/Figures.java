package es.ua.dlsi.im2.model;

/**
 * The note figures, longest first. The ratio is the length in quarters.
 */
public enum Figures {
	DOUBLE_WHOLE(8), WHOLE(4), HALF(2), QUARTER(1), EIGHTH(1.0 / 2), SIXTEENTH(1.0 / 4), THIRTY_SECOND(
			1.0 / 8), SIXTY_FOURTH(1.0 / 16), HUNDRED_TWENTY_EIGHTH(1.0 / 32), TWO_HUNDRED_FIFTY_SIX(1.0 / 64);

	/**
	 * Length in quarters
	 */
	double ratio;

	Figures(double ratio) {
		this.ratio = ratio;
	}

	/**
	 * @return the length in quarters: ratio x resolution gives ticks
	 */
	public final double getRatio() {
		return ratio;
	}

	/**
	 * @param ratio
	 * @return the figure with that ratio
	 * @throws IMException
	 *             when no figure has it
	 */
	public static Figures findRatio(double ratio) throws IMException {
		for (Figures f : values()) {
			if (f.ratio == ratio) {
				return f;
			}
		}
		throw new IMException("No figure with ratio " + ratio);
	}
}
