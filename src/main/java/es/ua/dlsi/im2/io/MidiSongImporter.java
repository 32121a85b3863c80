package es.ua.dlsi.im2.io;

import es.ua.dlsi.im2.model.IMException;
import es.ua.dlsi.im2.model.KeySignature;
import es.ua.dlsi.im2.model.Note;
import es.ua.dlsi.im2.model.Part;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.model.Tempo;
import es.ua.dlsi.im2.model.TimeSignature;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Reads a Standard MIDI File: the notes of each channel go to the part of that channel, and the
 * time signature, key signature and tempo meta events to the song. Times are ticks at the file
 * resolution.
 */
public class MidiSongImporter implements ISongImporter {

	/**
	 * Meta event type of a tempo change
	 */
	static final int META_TEMPO = 0x51;

	/**
	 * Meta event type of a time signature
	 */
	static final int META_TIME_SIGNATURE = 0x58;

	/**
	 * Meta event type of a key signature
	 */
	static final int META_KEY_SIGNATURE = 0x59;

	/**
	 * Microseconds in a minute, to turn microseconds per quarter into beats per minute
	 */
	static final double MICROSECONDS_PER_MINUTE = 60000000.0;

	@Override
	public Song importSong(File file) throws ImportException {
		try {
			Sequence sequence = MidiSystem.getSequence(file);
			if (sequence.getDivisionType() != Sequence.PPQ) {
				throw new ImportException("Only MIDI files with a resolution in ticks per quarter are supported");
			}
			Song song = new Song();
			song.setFilename(file.getAbsolutePath());
			song.setResolution(sequence.getResolution());

			for (Track track : sequence.getTracks()) {
				importTrack(song, track);
			}

			// Without any time signature the song is in 4/4
			if (song.getTimeSignatures().isEmpty()) {
				song.addTimeSignature(new TimeSignature(0, 4, 4));
			}
			song.createBars();
			return song;
		} catch (InvalidMidiDataException | IOException | IMException e) {
			throw new ImportException("Song: " + file.getAbsolutePath() + ": " + e);
		}
	}

	/**
	 * Reads the notes and meta events of a track. A note starts at a note on and ends at the next
	 * note off (or note on with velocity 0) of the same channel and pitch; a note on of a pitch
	 * still sounding ends it first.
	 * 
	 * @param song
	 * @param track
	 */
	private void importTrack(Song song, Track track) {
		// Onsets of the sounding notes, by channel * 128 + pitch
		HashMap<Integer, Long> onsets = new HashMap<>();
		for (int i = 0; i < track.size(); i++) {
			MidiEvent event = track.get(i);
			MidiMessage message = event.getMessage();
			long tick = event.getTick();
			if (message instanceof ShortMessage) {
				ShortMessage sm = (ShortMessage) message;
				int command = sm.getCommand();
				if (command == ShortMessage.NOTE_ON || command == ShortMessage.NOTE_OFF) {
					int channel = sm.getChannel();
					int pitch = sm.getData1();
					Integer key = channel * 128 + pitch;
					Long onset = onsets.remove(key);
					if (onset != null) {
						addNote(song, channel, onset, pitch, tick - onset);
					}
					if (command == ShortMessage.NOTE_ON && sm.getData2() > 0) {
						onsets.put(key, tick);
					}
				}
			} else if (message instanceof MetaMessage) {
				MetaMessage mm = (MetaMessage) message;
				byte[] data = mm.getData();
				switch (mm.getType()) {
				case META_TIME_SIGNATURE:
					// The denominator is stored as a power of two
					song.addTimeSignature(new TimeSignature(tick, data[0], 1 << data[1]));
					break;
				case META_KEY_SIGNATURE:
					// Signed number of sharps (flats when negative), then 0 major, 1 minor
					song.addKeySignature(new KeySignature(tick, data[0], data[1] == 1 ? "m" : "M"));
					break;
				case META_TEMPO:
					long microseconds = ((data[0] & 0xFF) << 16) | ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
					int bpm = (int) Math.round(MICROSECONDS_PER_MINUTE / microseconds);
					song.addTempoChange(new Tempo(tick, bpm, microseconds));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Adds a note to the part of the channel, created when the song has none yet. Notes without
	 * duration are dropped.
	 */
	private void addNote(Song song, int channel, long onset, int pitch, long duration) {
		if (duration <= 0) {
			return;
		}
		Part part = song.getPart(channel);
		if (part == null) {
			// Numbered by the channel, so that its default MIDI channel is that channel
			part = song.addPart(channel);
		}
		part.addNote(new Note(part, onset, pitch, duration));
	}
}
