package es.ua.dlsi.im2.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.ua.dlsi.im2.model.Mode;
import es.ua.dlsi.im2.model.Note;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.model.Tempo;
import es.ua.dlsi.im2.model.TimeSignature;

import java.io.File;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MidiSongTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static void add(Track t, MidiMessage m, long tick) {
		t.add(new MidiEvent(m, tick));
	}

	static ShortMessage note(int command, int channel, int pitch, int velocity) throws Exception {
		return new ShortMessage(command, channel, pitch, velocity);
	}

	File write(Sequence seq, int type) throws Exception {
		File f = folder.newFile();
		MidiSystem.write(seq, type, f);
		return f;
	}

	/** The notes of the part on a channel as "onset:pitch:duration" */
	static String notes(Song song, int channel) {
		String s = "";
		for (Note n : song.getPart(channel).getPlayedNotes()) {
			s += n.getTime() + ":" + n.getMidiPitch() + ":" + n.getDuration() + " ";
		}
		return s.trim();
	}

	static String meta(Song s) {
		TimeSignature ts = s.getTimeSignatures().first();
		Tempo tempo = s.getTempoChanges().first();
		return s.getResolution() + " " + ts.getTime() + ":" + ts.getNumerator() + "/" + ts.getDenominator() + " "
				+ tempo.getTime() + ":" + tempo.getTempo() + ":" + tempo.getMicrosecondsPermidiQuarters();
	}

	/**
	 * Resolution, time and key signatures and tempo come from the meta events; each channel's
	 * note on / off pairs become a part's notes (velocity 0 ends a note, a new note on of a
	 * sounding pitch ends it first, zero-length notes are dropped). The exported song reads back
	 * with the same notes, resolution, meter and tempo.
	 */
	@Test
	public void importsChannelsAndMetaEventsAndExportReadsBack() throws Exception {
		Sequence seq = new Sequence(Sequence.PPQ, 96);
		Track conductor = seq.createTrack(), t = seq.createTrack();
		add(conductor, new MetaMessage(0x58, new byte[] { 3, 2, 24, 8 }, 4), 0);
		add(conductor, new MetaMessage(0x59, new byte[] { -2, 1 }, 2), 0);
		add(conductor, new MetaMessage(0x51, new byte[] { 0x09, 0x27, (byte) 0xC0 }, 3), 0); // 600000 us
		add(t, note(ShortMessage.NOTE_ON, 2, 60, 90), 0);
		add(t, note(ShortMessage.NOTE_ON, 2, 60, 0), 96);
		add(t, note(ShortMessage.NOTE_ON, 2, 62, 90), 96);
		add(t, note(ShortMessage.NOTE_ON, 2, 62, 90), 144);
		add(t, note(ShortMessage.NOTE_OFF, 2, 62, 0), 480);
		add(t, note(ShortMessage.NOTE_ON, 9, 36, 90), 0);
		add(t, note(ShortMessage.NOTE_OFF, 9, 36, 0), 48);
		add(t, note(ShortMessage.NOTE_ON, 9, 38, 90), 10);
		add(t, note(ShortMessage.NOTE_OFF, 9, 38, 0), 10);

		Song song = new MidiSongImporter().importSong(write(seq, 1));
		assertEquals("96 0:3/4 0:100:600000", meta(song));
		assertEquals("G", song.getKeySignatures().first().getPitchClass().toString());
		assertEquals(Mode.MINOR, song.getKeySignatures().first().getMode());
		assertEquals(2, song.getParts().size());
		assertEquals("0:60:96 96:62:48 144:62:336", notes(song, 2));
		assertEquals("0:36:48", notes(song, 9));
		assertEquals(2, song.getBars().size()); // 480 ticks of 288-tick bars

		File exported = folder.newFile("out.mid");
		new MidiSongExporter().exportSong(exported, song);
		Song back = new MidiSongImporter().importSong(exported);
		assertEquals(meta(song), meta(back));
		assertEquals(notes(song, 2), notes(back, 2));
		assertEquals(notes(song, 9), notes(back, 9));
		assertEquals(2, back.getParts().size());
	}

	/**
	 * Without meta events the song is in 4/4 with no tempo, and the export adds 120 bpm; SMPTE
	 * timing, several time signatures and a missing file are refused with ImportException.
	 */
	@Test
	public void defaultsAndRefusedFiles() throws Exception {
		Sequence seq = new Sequence(Sequence.PPQ, 480);
		Track t = seq.createTrack();
		add(t, note(ShortMessage.NOTE_ON, 0, 60, 90), 0);
		add(t, note(ShortMessage.NOTE_OFF, 0, 60, 0), 1920);
		Song song = new MidiSongImporter().importSong(write(seq, 0));
		assertEquals("0:4/4", song.getTimeSignatures().first().getTime() + ":"
				+ song.getTimeSignatures().first().getNumerator() + "/" + song.getTimeSignatures().first().getDenominator());
		assertTrue(song.getTempoChanges().isEmpty());
		File exported = folder.newFile("out.mid");
		new MidiSongExporter().exportSong(exported, song);
		assertEquals("480 0:4/4 0:120:500000", meta(new MidiSongImporter().importSong(exported)));

		add(t, new MetaMessage(0x58, new byte[] { 4, 2, 24, 8 }, 4), 0);
		add(t, new MetaMessage(0x58, new byte[] { 3, 2, 24, 8 }, 4), 1920);
		File twoMeters = write(seq, 0);
		Sequence smpte = new Sequence(Sequence.SMPTE_25, 40);
		add(smpte.createTrack(), note(ShortMessage.NOTE_ON, 0, 60, 90), 0);
		for (File f : new File[] { twoMeters, write(smpte, 0), new File(folder.getRoot(), "missing.mid") }) {
			try {
				new MidiSongImporter().importSong(f);
				fail(f.getName());
			} catch (ImportException e) {
				// expected
			}
		}
	}
}
