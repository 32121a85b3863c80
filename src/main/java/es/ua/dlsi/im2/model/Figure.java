package es.ua.dlsi.im2.model;

/**
 * A figure with its dots.
 */
public class Figure {
	Figures figure;
	int dots;

	public Figure(Figures figure, int dots) {
		this.figure = figure;
		this.dots = dots;
	}

	/**
	 * @return the figure
	 */
	public final Figures getFigure() {
		return figure;
	}

	/**
	 * @return the dots
	 */
	public final int getDots() {
		return dots;
	}

}
