package es.ua.dlsi.im2.model;

import java.util.Hashtable;
import java.util.TreeSet;

/**
 * This is the abstract class for score elements which sound: notes (including grace notes) or
 * chords.
 */
abstract public class ScoreSoundingElement extends TimedElement implements Comparable<ScoreSoundingElement> {

    /**
     * The part of this sounding element
     */
    Part part;

    /**
     * The (optional, by default zero) voice of this note
     */
    int voice = 0; // By default zero voice.

    /**
     * Extended attributes which are used only in the context of a given task.
     */
    Hashtable<Class, IScoreSoundingElementDecoration> decorations;

    /**
     * The figure to represent the duration of the note and its dots
     */
    Figure figure;

    /**
     * Returns true if the voice information is available.
     * @return
     */
    public boolean hasVoiceInformation() {
        // Only zero means "no voice"; any other value, negative ones included, counts as voice
        // information.
        if (voice != 0) {
            return true;
        }
        return false;
    }

    /**
     * The voice
     * @return
     */
    public final int getVoice() throws IMException {
        // Callers should check hasVoiceInformation first, because the default voice of zero makes
        // this throw.
        if (voice == 0) {
            throw new IMException("This element has not voice information");
        }
        return voice;
    }

    /**
     * Set the voice
     * @param voice
     */
    public final void setVoice(int voice) {
        this.voice = voice;
    }

    abstract public boolean isRest();

    /**
     * Returns the part of this note
     */
    public final Part getPart() {
        return part;
    }

    /**
     * @return the figure
     */
    public final Figures getFigure() {
        return figure.getFigure();
    }

    /**
     * @return the dots
     */
    public final int getDots() {

        return figure.getDots();
    }

    /**
     * The default constructor
     *
     * @param part
     * @param time
     * @param figures
     * @param dots
     */
    public ScoreSoundingElement(Part part, long time, Figures figures, int dots) {
        super(time);
        this.part = part;
        this.figure = new Figure(figures, dots);
        // Decorations start empty, so getDecoration returns null until one is added.
        decorations = new Hashtable<>(); // No decoration by default.
    }

    /**
     * The default constructor
     *
     * @param part
     * @param time
     * @param figure
     */
    public ScoreSoundingElement(Part part, long time, Figure figure) {
        super(time);
        this.part = part;
        this.figure = figure;
        decorations = new Hashtable<>(); // No decoration by default.
    }

    /**
     * This variable indicates whether this score note is actually a grace note
     * or not.
     */
    boolean isGraceNote;

    public final boolean isGraceNote() {
        return isGraceNote;
    }

    public final void setGraceNote(boolean isGraceNote) {
        this.isGraceNote = isGraceNote;
    }

    @Override
    public int compareTo(ScoreSoundingElement o) {
        // Order is onset time ascending, then duration at resolution 1024 ascending, then part
        // number descending. A null part counts as -1. A TreeSet keeps only one of two elements
        // that compare equal here.
        long diffTime = time - o.time;
        if (diffTime == 0) {
            // then by duration
            int ddur = (int) (getDuration(1024) - o.getDuration(1024));
            if (ddur == 0) {
                // Two part-less elements with the same time and duration compare equal.
                if (part == null && o.part == null) {
                    return 0;
                }

                int npart = part == null ? -1 : part.getNumber();
                int onpart = o.part == null ? -1 : o.part.getNumber();
                return onpart - npart;  // order by descending number
            }
            return ddur;
        }
        return Long.compare(time, o.time);
    }

    public long getDuration(int resolution) { // TODO: memorize the computed duration per resolution
        return computeDurationFromFigureAndDots(resolution);
    }

    /**
     * Compute the duration of the event given the figure
     *
     * @param resolution
     * @return
     */
    protected long computeDurationFromFigureAndDots(int resolution) {
        // Each dot adds half of what the previous dot added. For example, if ratio * resolution is
        // 480, two dots give 480 + 240 + 120 = 840. The result is truncated to a long.
        double duration = figure.getFigure().getRatio() * resolution;
        double durAcc = 0;

        double ratioDot = 0.5;
        for (int i = 0; i < figure.getDots(); i++) {
            durAcc += duration * ratioDot;
            ratioDot /= 2.;
        }
        duration += durAcc;

        return (long) duration;
    }

    /**
     * Move this element keeping its position within the notes of the same part.
     * @param offset
     */
    public void move(long offset) {
        this.time += offset;
        // An element without a part only has its time shifted.
        if (part != null) {
            part.removeScoreSoundingElement(this);
            part.addScoreSoundingElement(this);
        }
    }

    public void addDecoration(IScoreSoundingElementDecoration  decoration) {
        // The key is the exact runtime class, so there is one decoration per class. Adding another
        // of the same class replaces the previous one, and a lookup by a superclass or interface
        // finds nothing.
        this.decorations.put(decoration.getClass(), decoration); // one per type
    }

    public IScoreSoundingElementDecoration getDecoration(Class aClass) {
        return decorations.get(aClass);
    }

    /**
     * Return this score sounding element as a tree set of score notes.
     * @return
     */
    public abstract TreeSet<ScoreNote> getAllScoreNotes();
}
