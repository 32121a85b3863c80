package es.ua.dlsi.im2.io;

import es.ua.dlsi.im2.model.Note;
import es.ua.dlsi.im2.model.Part;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.model.Tempo;
import es.ua.dlsi.im2.model.TimeSignature;

import java.io.File;
import java.io.IOException;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Writes the played notes of a song as a Standard MIDI File of type 1 at the song resolution: a
 * first track with the tempo and time signatures, then one track per part on the part's default
 * MIDI channel.
 */
public class MidiSongExporter {

	/**
	 * Microseconds per quarter of the default tempo, 120 beats per minute
	 */
	static final int DEFAULT_MICROSECONDS_PER_QUARTER = 500000;

	/**
	 * Velocity of every note on
	 */
	static final int VELOCITY = 64;

	/**
	 * @param file
	 *            the file to write
	 * @param song
	 * @throws ExportException
	 *             when the file cannot be written
	 */
	public void exportSong(File file, Song song) throws ExportException {
		try {
			Sequence sequence = new Sequence(Sequence.PPQ, song.getResolution());

			Track conductor = sequence.createTrack();
			if (song.getTempoChanges().isEmpty()) {
				conductor.add(createTempoEvent(0, DEFAULT_MICROSECONDS_PER_QUARTER));
			} else {
				for (Tempo tempo : song.getTempoChanges()) {
					conductor.add(createTempoEvent(tempo.getTime(), tempo.getMicrosecondsPermidiQuarters()));
				}
			}
			for (TimeSignature ts : song.getTimeSignatures()) {
				// numerator, denominator as a power of two, MIDI clocks per metronome click, 32nds
				// per quarter
				byte[] data = { (byte) ts.getNumerator(), (byte) Integer.numberOfTrailingZeros(ts.getDenominator()), 24, 8 };
				conductor.add(new MidiEvent(new MetaMessage(MidiSongImporter.META_TIME_SIGNATURE, data, data.length),
						ts.getTime()));
			}

			for (Part part : song.getParts()) {
				Track track = sequence.createTrack();
				int channel = part.getDefaultMidiChannel();
				for (Note note : part.getPlayedNotes()) {
					track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, channel, note.getMidiPitch(), VELOCITY),
							note.getTime()));
					track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, channel, note.getMidiPitch(), 0),
							note.getTime() + note.getDuration()));
				}
			}

			MidiSystem.write(sequence, 1, file);
		} catch (InvalidMidiDataException | IOException e) {
			throw new ExportException("Song: " + file.getAbsolutePath() + ": " + e);
		}
	}

	/**
	 * @param tick
	 * @param microsecondsPerQuarter
	 * @return the tempo meta event
	 * @throws InvalidMidiDataException
	 */
	private MidiEvent createTempoEvent(long tick, long microsecondsPerQuarter) throws InvalidMidiDataException {
		byte[] data = { (byte) (microsecondsPerQuarter >> 16), (byte) (microsecondsPerQuarter >> 8),
				(byte) microsecondsPerQuarter };
		return new MidiEvent(new MetaMessage(MidiSongImporter.META_TEMPO, data, data.length), tick);
	}
}
