package es.ua.dlsi.im2.tonalanalysis.presentermodel;

/**
 * An element of a tonal analysis (a key change or a harmony) as the view shows it.
 */
public class RawTonalAnalysisItem {
	long time;
	String type;
	String content;

	/**
	 * @param time onset of the element
	 * @param type kind of element (the Presenter gives its class name)
	 * @param content printable description of the element
	 */
	public RawTonalAnalysisItem(long time, String type, String content) {
		this.time = time;
		this.type = type;
		this.content = content;
	}

	public final long getTime() {
		return time;
	}

	public final String getType() {
		return type;
	}

	public final String getContent() {
		return content;
	}
}
