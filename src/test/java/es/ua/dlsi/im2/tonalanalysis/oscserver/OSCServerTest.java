/*
 * Tests the OSC front end of the analyses. One test starts an OSCServer on a free port and sends
 * real OSC messages, with replies read from a socket on 7001. The other tests drive
 * OSCLHarmonicAnalysis directly through acceptMessage and keep its reply in memory. Replies carry
 * the path of a file, and segments parses it line by line: chosen label, size of the candidate
 * list, segment id, onset and offset. The harmonic commands need an id from "new" first, and a
 * later "new" makes the earlier id wrong.
 */
package es.ua.dlsi.im2.tonalanalysis.oscserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortOut;
import com.illposed.osc.utility.OSCByteArrayToJavaConverter;

import es.ua.dlsi.im2.TestScores;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OSCServerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static final String MIDI = new File("testData/harmonic/ejemplo.mid").getAbsolutePath();
	/**
	 * A label is a root, a kind and a numeric weight; LINE wraps it as the chosen chord, a list of
	 * candidate labels, then id, onset and offset.
	 */
	static final String LABEL = "\\(:root \"([^\"]+)\" :kind \"([^\"]+)\" :weight -?[0-9.E]+\\)";
	static final Pattern LINE = Pattern.compile(":chord " + LABEL + " :chord-list \\(((?:" + LABEL
			+ ")*)\\) :id (\\d+) :onset (\\d+) :offset (\\d+)");

	static List<String> lines(Object file) throws Exception {
		return Files.readAllLines(new File((String) file).toPath());
	}

	/** Segment lines of a harmonic analysis file as { "root kind", list size, id, onset, offset } */
	static List<String[]> segments(Object file) throws Exception {
		List<String[]> result = new ArrayList<String[]>();
		for (String line : lines(file)) {
			Matcher m = LINE.matcher(line);
			assertTrue(line, m.matches());
			// Splitting the candidate list on ")(" counts its labels, for example five labels give
			// five pieces.
			int n = m.group(3).split("\\)\\(").length;
			// Groups 6 to 8 are id, onset and offset, because the two LABEL copies take groups 1
			// to 5.
			result.add(new String[] { m.group(1) + " " + m.group(2), "" + n, m.group(6), m.group(7), m.group(8) });
		}
		return result;
	}

	/** Reads the next reply on 7001: { address, arguments... }, or null when none comes in time */
	static Object[] receive(DatagramSocket in, int seconds) throws Exception {
		byte[] buffer = new byte[8192];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		// A timeout turns a missing reply into null instead of blocking the test.
		in.setSoTimeout(seconds * 1000);
		try {
			in.receive(packet);
		} catch (SocketTimeoutException e) {
			return null;
		}
		OSCMessage m = (OSCMessage) new OSCByteArrayToJavaConverter().convert(buffer, packet.getLength());
		List<Object> r = new ArrayList<Object>(Arrays.asList(m.getArguments()));
		// The OSC address goes first, so r[0] is "/ok" or "/error" and the arguments follow.
		r.add(0, m.getAddress());
		return r.toArray();
	}

	/**
	 * The job: the server on a port of its own answers real OSC messages on 7001: check, a
	 * harmonic new / analyze / label sequence, an error after which it goes on serving, a tonal
	 * analysis, and stop, after which it no longer answers.
	 */
	@Test
	public void serverAnswersOscRequestsOn7001UntilStopped() throws Exception {
		File score = TestScores.write(folder.getRoot(), 0, 4, null, "C5:h D5:h", "E4:h B4:h", "C4:h F4:h",
				"C3:h G2:h");
		DatagramSocket in = new DatagramSocket(7001);
		// Binding port 0 picks a free port, which is closed again so the server can bind it.
		DatagramSocket probe = new DatagramSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		OSCPortOut out = new OSCPortOut(InetAddress.getByName("localhost"), port);
		try {
			// run() returns while the server keeps answering, so the test can send right after it.
			new OSCServer(port).run();
			out.send(new OSCMessage("/check"));
			assertEquals("/ok", receive(in, 10)[0]);

			out.send(new OSCMessage("/analysis/harmonic", new Object[] { "new", MIDI }));
			Object[] r = receive(in, 10);
			assertEquals("/ok", r[0]);
			// The first argument of the "new" reply is the analysis id that later commands name.
			String id = (String) r[1];
			out.send(new OSCMessage("/analysis/harmonic", new Object[] { "analyze", id }));
			r = receive(in, 10);
			List<String[]> segs = segments(r[1]);
			String[][] expected = { { "C maj", "0", "960" }, { "F maj", "960", "1920" }, { "G 7", "1920", "2880" },
					{ "C maj", "2880", "3840" } };
			assertEquals(expected.length, segs.size());
			for (int i = 0; i < expected.length; i++) {
				String[] s = segs.get(i);
				assertEquals(Arrays.asList(expected[i]), Arrays.asList(s[0], s[3], s[4]));
				// Every segment of this file carries five candidate labels.
				assertEquals("5", s[1]);
			}
			String second = segs.get(1)[2];
			out.send(new OSCMessage("/analysis/harmonic", new Object[] { "label", id, second, "C#", "m" }));
			segs = segments(receive(in, 10)[1]);
			// The label reply lists the segments from the relabelled one on: 3 of the 4.
			assertEquals(3, segs.size());
			assertEquals(Arrays.asList("C# m", second, "960"), Arrays.asList(segs.get(0)[0], segs.get(0)[2], segs.get(0)[3]));

			// Appending "9" turns the id into one the server does not know, and it must still
			// answer the next request.
			out.send(new OSCMessage("/analysis/harmonic", new Object[] { "analyze", id + "9" }));
			r = receive(in, 10);
			assertEquals("/error", r[0]);
			assertTrue((String) r[1], ((String) r[1]).contains("Wrong analysis ID: " + id + "9"));

			out.send(new OSCMessage("/analysis/tonal", new Object[] { score.getAbsolutePath() }));
			// The tonal analysis gets a longer wait than the harmonic commands.
			r = receive(in, 60);
			assertEquals("/ok", r[0]);
			List<String> harmonies = lines(r[1]);
			assertEquals(2, harmonies.size());
			assertEquals("Cmaj 0", harmonies.get(0));
			assertTrue(harmonies.get(1), harmonies.get(1).matches("G\\S* 960"));

			out.send(new OSCMessage("/stop"));
			assertEquals("/ok", receive(in, 10)[0]);
			out.send(new OSCMessage("/check"));
			// After /stop no reply comes within one second.
			assertNull(receive(in, 1));
		} finally {
			// Stopping again here keeps the server from outliving a failed assertion.
			out.send(new OSCMessage("/stop"));
			out.close();
			in.close();
		}
	}

	/** The harmonic service with its replies kept instead of sent */
	static class Harmonic extends OSCLHarmonicAnalysis {
		Object[] reply;

		@Override
		protected void reply(String status, Object... arguments) {
			// Only the status and the first argument are kept; the tests read nothing else.
			reply = new Object[] { status, arguments[0] };
		}

		/**
		 * Sends the command straight to acceptMessage, with no socket, and asserts an "/ok" reply.
		 */
		Object ok(String... args) {
			acceptMessage(new Date(), new OSCMessage("/analysis/harmonic", args));
			assertEquals("" + reply[1], "/ok", reply[0]);
			return reply[1];
		}

		void error(String message, String... args) {
			acceptMessage(new Date(), new OSCMessage("/analysis/harmonic", args));
			assertEquals("/error", reply[0]);
			assertTrue((String) reply[1], ((String) reply[1]).contains(message));
		}
	}

	File onsets(String text) throws IOException {
		return TestScores.writeText(folder.newFile(), text);
	}

	/**
	 * get-offsets lists the partition points; input-onsets fixes the segments of the next analyze;
	 * output-chordseq writes pitches, onsets and durations; a new analysis gets the next id, drops
	 * both options and makes the old id wrong.
	 */
	@Test
	public void harmonicOptionsAndFileFormats() throws Exception {
		Harmonic h = new Harmonic();
		// The first analysis created gets the id "1".
		assertEquals("1", h.ok("new", MIDI));
		h.ok("analyze", "1");
		// get-offsets writes one line of partition points, each followed by a space.
		assertEquals(Arrays.asList("0 960 1920 2880 3840 "), lines(h.ok("get-offsets", "1")));

		// The onsets file may use newlines and trailing spaces; "0\n1920 \n" gives segments 0-1920
		// and 1920-3840.
		assertEquals("Option set", h.ok("set", "1", "input-onsets", onsets("0\n1920 \n").getPath()));
		List<String[]> segs = segments(h.ok("analyze", "1"));
		assertEquals(2, segs.size());
		assertEquals(Arrays.asList("0", "1920", "1920", "3840"),
				Arrays.asList(segs.get(0)[3], segs.get(0)[4], segs.get(1)[3], segs.get(1)[4]));

		// With output-chordseq set, the reply file holds three lines: the chord tones of each
		// segment, the onsets and the durations.
		h.ok("set", "1", "input-onsets", onsets("0 960 1920 2880").getPath());
		assertEquals("Option set", h.ok("set", "1", "output-chordseq"));
		assertEquals(Arrays.asList("(6000 6400 6700 )(6500 6900 6000 )(6700 7100 6200 6500 )(6000 6400 6700 )",
				"0 960 1920 2880 ", "960 960 960 960 "), lines(h.ok("analyze", "1")));

		assertEquals("2", h.ok("new", MIDI));
		h.error("Wrong analysis ID: 1", "analyze", "1");
		// The new analysis has neither option, so it gives the four default segments.
		assertEquals(4, segments(h.ok("analyze", "2")).size());
	}

	/**
	 * validate answers the next segment (-1 after the last); offset and label answer the segments
	 * from the changed one on; bad requests answer /error and change nothing.
	 */
	@Test
	public void validateOffsetLabelAndErrors() throws Exception {
		Harmonic h = new Harmonic();
		// A message with no arguments at all is refused.
		h.error("Wrong arguments");
		h.error("Wrong analysis ID", "analyze", "1");
		h.ok("new", MIDI);
		List<String[]> segs = segments(h.ok("analyze", "1"));
		String s0 = segs.get(0)[2], s1 = segs.get(1)[2], s3 = segs.get(3)[2];
		// Validating the first segment answers the id of the second.
		assertEquals(s1, h.ok("validate", "1", s0));
		assertEquals("-1", h.ok("validate", "1", s3));

		// Moving the offset of the second segment to 1440 answers it and the segments after it: 3
		// in all.
		segs = segments(h.ok("offset", "1", s1, "1440"));
		assertEquals(Arrays.asList("F maj", s1, "960", "1440"),
				Arrays.asList(segs.get(0)[0], segs.get(0)[2], segs.get(0)[3], segs.get(0)[4]));
		assertEquals(3, segs.size());
		assertTrue(Long.parseLong(segs.get(1)[3]) >= 1440);

		String next = segs.get(1)[2];
		// The label reply starts at the relabelled segment, so 2 segments remain.
		segs = segments(h.ok("label", "1", next, "Bb", "hdim"));
		assertEquals(2, segs.size());
		assertEquals(Arrays.asList("Bb hdim", next), Arrays.asList(segs.get(0)[0], segs.get(0)[2]));

		h.error("Unknown segment ID", "validate", "1", "123456");
		h.error("Unknown segment ID", "label", "1", "123456", "C", "maj");
		// An unknown id given to offset gives only the generic message.
		h.error("An error occurred", "offset", "1", "123456", "100");
		// "H" names no PitchClasses constant, and the error text contains the name it looked up.
		h.error("PitchClasses.H", "label", "1", next, "H", "maj");
		// An empty expected text matches any error message, so only the "/error" status is
		// checked.
		h.error("", "label", "1", next, "C", "xyz");
		h.error("Unknown option", "set", "1", "bogus");
		h.error("Unknown command: bogus", "bogus", "1");
		h.error("Wrong arguments", "analyze", "1", "2");
		h.error("FileNotFoundException", "new", "/nonexistent/song.mid");
		// After all these errors the analysis still answers, and the label can be set back to C
		// maj.
		assertEquals("C maj", segments(h.ok("label", "1", next, "C", "maj")).get(0)[0]);
	}
}
