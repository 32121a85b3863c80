/*
 * Tests the academic command-line analysis. Main.main reads a MusicXML score and writes a Graphviz
 * .dot graph, an .xls sheet of edges and an .xml score, all sharing one output prefix. The first
 * test reads node labels and edges from the dot and keeps the sheet rows marked "Best path". It
 * matches each kept row to a dot edge through node(), then checks those rows against the harmonies
 * and added chord part of the re-imported .xml. A second test checks the message for a missing
 * input.
 */
package es.ua.dlsi.im2.tonalanalysis.academic;

import static org.junit.Assert.*;

import es.ua.dlsi.im2.TestScores;
import es.ua.dlsi.im2.io.MusicXMLWithHarmonyImporter;
import es.ua.dlsi.im2.model.*;
import es.ua.dlsi.im2.tonalanalysis.TonalAnalysisException;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;

import org.apache.poi.hssf.usermodel.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void analysesAScoreIntoDotXmlAndXls() throws Exception {
		// I V | I, the top part holding G over the change, the bass resting at the end
		File in = TestScores.write(tmp.getRoot(), 0, 4, null, "G4:w|G4:w", "E4:h F4:h|E4:w", "C3:h B2:h|C3:h r:h");
		// This prefix has no extension; the .dot, .xls and .xml files are read back under it.
		String out = new File(tmp.getRoot(), "out").getPath();
		Main.main(new String[] { in.getPath(), out });

		String dot = new String(Files.readAllBytes(new File(out + ".dot").toPath()), "UTF-8");
		assertTrue(dot.startsWith("digraph"));
		Map<String, String> labels = new HashMap<>();
		List<String[]> edges = new ArrayList<>();
		// Multiline mode anchors each line: group 1 is the node id, group 3 a node's label, group
		// 4 an edge's target.
		Matcher m = Pattern.compile("(?m)^\\s*(\\d+) (\\[ label=\"([^\"]*)|-> (\\d+))").matcher(dot);
		while (m.find()) {
			if (m.group(3) != null) {
				labels.put(m.group(1), m.group(3));
			} else {
				edges.add(new String[] { m.group(1), m.group(4) });
			}
		}

		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(out + ".xls")).getSheetAt(0);
		assertEquals("From", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("Best path?", sheet.getRow(1).getCell(21).getStringCellValue());
		// Two header rows, then one row per edge found in the dot.
		assertEquals(2 + edges.size(), sheet.getPhysicalNumberOfRows());
		TreeMap<Integer, HSSFRow> best = new TreeMap<>();
		for (int r = 2; r <= sheet.getLastRowNum(); r++) {
			HSSFRow row = sheet.getRow(r);
			// Column 21 marks best-path rows; they are keyed by the source layer in column 0.
			if (row.getCell(21) != null && row.getCell(21).getStringCellValue().equals("Best path")) {
				best.put((int) row.getCell(0).getNumericCellValue(), row);
			}
		}
		// first dummy (layer 0), one node per segment, last dummy (layer 4), each edge in the dot
		assertEquals(Arrays.asList(0, 1, 2, 3), new ArrayList<>(best.keySet()));
		for (HSSFRow row : best.values()) {
			int layer = (int) row.getCell(0).getNumericCellValue();
			// The target node's cells start at column 11 and lie one layer later.
			assertEquals(layer + 1, (int) row.getCell(11).getNumericCellValue());
			boolean found = false;
			for (String[] e : edges) {
				// The row passes if some edge has a source label matching the row's source node
				// and a target label matching its target node.
				found |= labels.get(e[0]).matches(node(row, 0)) && labels.get(e[1]).matches(node(row, 11));
			}
			assertTrue(node(row, 0) + " -> " + node(row, 11), found);
		}

		Song score = new MusicXMLWithHarmonyImporter().importSong(in);
		Song back = new MusicXMLWithHarmonyImporter().importSong(new File(out + ".xml"));
		assertEquals(4, back.getParts().size());
		// Only the three input parts are compared; part 3 is the one the analysis adds.
		for (int p = 0; p < 3; p++) {
			assertEquals(notes(score.getParts().get(p)), notes(back.getParts().get(p)));
		}
		Part added = back.getParts().get(3);
		assertEquals("Analysis chords", added.getName());
		List<ScoreSoundingElement> chords = added.getScoreSoundingElementsAsVector();
		Iterator<Harmony> harmonies = back.getHarmonies().iterator();
		assertEquals(3, back.getHarmonies().size());
		long[] onsets = { 0, 960, 1920 };
		for (int i = 0; i < 3; i++) {
			HSSFRow row = best.get(i);
			Harmony h = harmonies.next();
			assertEquals(onsets[i], h.getTime());
			// Columns 14, 15 and 13 of the source node hold root, chord type name and
			// comma-separated notes.
			assertEquals(row.getCell(14).getStringCellValue(), h.getRoot().toString());
			assertEquals(ChordType.valueOf(row.getCell(15).getStringCellValue()).getEquivalentHarmonyKind(), h.getKind());
			assertEquals(onsets[i], chords.get(i).getTime());
			assertEquals(row.getCell(13).getStringCellValue().split(",").length, chords.get(i).getAllScoreNotes().size());
		}
	}

	/** A pattern of the dot label of the node printed at a column offset of an XLS row */
	static String node(HSSFRow row, int offset) {
		// Quoted so the brackets and equals signs of the label match literally.
		String s = Pattern.quote("GraphNode [ilayer=" + (int) row.getCell(offset).getNumericCellValue() + ", indexInLayer=");
		// An empty cell after the layer marks a dummy node, labelled with index 0 and a null key.
		if (row.getCell(offset + 1) == null) {
			return s + "0, keySignature=null.*";
		}
		// Otherwise any index, then key, chord type with its notes (", " collapsed to ","), and
		// tonal function, taken from cells 6, 4, 2 and 8 past the offset.
		return s + "\\d+" + Pattern.quote(", keySignature=" + row.getCell(offset + 6).getStringCellValue() + ", chord="
				+ row.getCell(offset + 4).getStringCellValue()
				+ row.getCell(offset + 2).getStringCellValue().replace(", ", ",") + ", tonalFunction="
				+ row.getCell(offset + 8).getStringCellValue()) + ".*";
	}

	static String notes(Part part) {
		StringBuilder sb = new StringBuilder();
		for (ScoreSoundingElement e : part.getScoreSoundingElements()) {
			// Rests add their own text and notes add their note list, so equal strings mean equal
			// content in order.
			sb.append(e.isRest() ? e : e.getAllScoreNotes());
		}
		return sb.toString();
	}

	@Test
	public void missingInputIsReportedWithItsAbsolutePath() throws Exception {
		File missing = new File(tmp.getRoot(), "none.xml");
		try {
			// Both paths name the missing file; the exception must carry its absolute path.
			Main.analise(missing.getPath(), missing.getPath());
			fail();
		} catch (TonalAnalysisException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(missing.getAbsolutePath()));
		}
	}
}
