package es.ua.dlsi.im2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes small MusicXML scores for the tests. A part is written as measures separated by "|",
 * each a list of notes such as "C4:q", "F#4:h", "Bb3:e", "r:q" (a rest), "+E4:q" (a chord member
 * sounding with the previous note), "C4:h~" (tie start) and "~C4:q" (tie stop). Types: w, h, q,
 * e (divisions = 2 per quarter).
 */
public class TestScores {

	static final String[][] TYPES = { { "w", "whole", "8" }, { "h", "half", "4" }, { "q", "quarter", "2" },
			{ "e", "eighth", "1" } };

	/**
	 * @param dir
	 * @param fifths
	 *            key signature
	 * @param beats
	 *            time signature numerator (over 4)
	 * @param extra
	 *            XML put before the notes of the first measure of the first part (e.g. harmony)
	 * @param parts
	 * @return the file
	 */
	public static File write(File dir, int fifths, int beats, String extra, String... parts) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<score-partwise>"
				+ "<movement-title>Test</movement-title><part-list>");
		for (int p = 0; p < parts.length; p++) {
			sb.append("<score-part id=\"P" + p + "\"><part-name>V" + p + "</part-name></score-part>");
		}
		sb.append("</part-list>\n");
		for (int p = 0; p < parts.length; p++) {
			sb.append("<part id=\"P" + p + "\">");
			String[] measures = parts[p].split("\\|");
			for (int m = 0; m < measures.length; m++) {
				sb.append("<measure number=\"" + (m + 1) + "\">");
				if (m == 0) {
					sb.append("<attributes><divisions>2</divisions><key><fifths>" + fifths + "</fifths></key><time><beats>"
							+ beats + "</beats><beat-type>4</beat-type></time></attributes>");
					if (p == 0 && extra != null) {
						sb.append(extra);
					}
				}
				for (String token : measures[m].trim().split("\\s+")) {
					sb.append(note(token));
				}
				sb.append("</measure>\n");
			}
			sb.append("</part>\n");
		}
		sb.append("</score-partwise>\n");
		return writeText(File.createTempFile("score", ".xml", dir), sb.toString());
	}

	/**
	 * Writes the text to the file and returns it.
	 */
	public static File writeText(File file, String text) throws IOException {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
		return file;
	}

	static String note(String token) {
		String[] pt = token.split(":");
		String pitch = pt[0], type = pt[1];
		StringBuilder sb = new StringBuilder("<note>");
		if (pitch.startsWith("+")) {
			sb.append("<chord/>");
			pitch = pitch.substring(1);
		}
		boolean tieStop = pitch.startsWith("~"), tieStart = type.endsWith("~");
		pitch = pitch.replace("~", "");
		type = type.replace("~", "");
		if (pitch.equals("r")) {
			sb.append("<rest/>");
		} else {
			int alter = pitch.contains("#") ? 1 : pitch.contains("b") ? -1 : 0;
			sb.append("<pitch><step>" + pitch.charAt(0) + "</step>" + (alter != 0 ? "<alter>" + alter + "</alter>" : "")
					+ "<octave>" + pitch.charAt(pitch.length() - 1) + "</octave></pitch>");
		}
		for (String[] t : TYPES) {
			if (t[0].equals(type)) {
				sb.append("<duration>" + t[2] + "</duration><type>" + t[1] + "</type>");
			}
		}
		if (tieStop) {
			sb.append("<tie type=\"stop\"/>");
		}
		if (tieStart) {
			sb.append("<tie type=\"start\"/>");
		}
		return sb.append("</note>").toString();
	}
}
