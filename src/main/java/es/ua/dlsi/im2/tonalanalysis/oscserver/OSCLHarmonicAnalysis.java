/*
 * Serves "/analysis/harmonic" requests as one session kept in instance fields, so only one
 * analysis is live at a time. "new" loads a MIDI song, builds a harmonic analyzer with a six-type
 * chord vocabulary and returns a fresh analysis ID that every later command must repeat. "set"
 * stores options in fields that "analyze" applies when it runs the analyzer. "analyze" writes the
 * result to a temporary file and replies with its path. "validate", "offset" and "label" edit
 * segments of the current analysis, and the last two reply with a file re-exported from the edited
 * segment onward. doAction dispatches on the first argument and sends one OSC_OK reply, while any
 * thrown exception becomes an OSC_ERROR reply in the base class.
 */
package es.ua.dlsi.im2.tonalanalysis.oscserver;

import es.ua.dlsi.im2.io.MidiSongExporter;
import es.ua.dlsi.im2.io.MidiSongImporter;
import es.ua.dlsi.im2.model.ChordType;
import es.ua.dlsi.im2.model.PitchClass;
import es.ua.dlsi.im2.model.PitchClasses;
import es.ua.dlsi.im2.model.Segment;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.tonalanalysis.AnalyzerFactory;
import es.ua.dlsi.im2.tonalanalysis.harmonic.AnalysisVocabulary;
import es.ua.dlsi.im2.tonalanalysis.harmonic.ChangeLabelCommand;
import es.ua.dlsi.im2.tonalanalysis.harmonic.HarmonicAnalyzer;
import es.ua.dlsi.im2.tonalanalysis.harmonic.SegmentLabels;
import es.ua.dlsi.im2.tonalanalysis.harmonic.WeightedChordLabel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Provides the harmonic analysis system.
 * 
 * REQUESTS:
 *  /analysis/harmonic "new" midiFileName 
 *  /analysis/harmonic "get-offsets" id 
 *  /analysis/harmonic "set" id "input-onsets" "fileOnsets" 
 *  /analysis/harmonic "set" id "output-chordseq" 
 *  /analysis/harmonic "analyze" id 
 *  /analysis/harmonic "validate" id index 
 *  /analysis/harmonic "offset" id index offset 
 *  /analysis/harmonic "label" id index rootName chordName 
 * 
 * REPLIES:
 * /ok "id" creation analysis
 * /ok "file" obtain automatic offsets
 * /ok "Option set" option set
 * /ok "file" analysis done
 * /ok "index" validate done, you get the next segment index.
 * /ok "file" offset done
 * /ok "file" label done
 *
 */
public class OSCLHarmonicAnalysis extends OSCAbstractListener {
    
    /**
     * Null until the first "new"; checkParams rejects every ID-checked command while it is null.
     */
    HarmonicAnalyzer analyzer;
    AnalysisVocabulary vocabulary;
    Song song;
    /**
     * Incremented by each "new", so the first session gets 1; only the latest ID passes
     * checkParams, and an ID from an earlier session is rejected.
     */
    int analysisID=0;
    /**
     * Path of an onsets file set by "set input-onsets"; cleared by "new", and when not null,
     * analyze passes its parsed contents to the analyzer as "onsets".
     */
    String inputOnsets=null;
    /**
     * Set by "set output-chordseq" and cleared only by "new"; while true, analyze replies with the
     * chord-sequence file instead of the harmony labels.
     */
    boolean outputChordSeq=false;
    
    public OSCLHarmonicAnalysis() {
        OSC_SERVICE="/analysis/harmonic";
        analyzer = null;
        
    }    
    
    /**
     * Reads every whitespace-separated token of every line as a long, in file order; an empty file
     * gives an empty list, and a non-numeric token throws NumberFormatException, with the reader
     * still closed by the finally block.
     */
    private ArrayList<Long> readOnsets(String file) throws Exception {
        log("Reading onsets...");
        ArrayList<Long> onsets = new ArrayList<Long>();
        BufferedReader in = new BufferedReader(new FileReader(new File(file)));
        String line="";
        try {
            while ((line=in.readLine()) != null) {
                StringTokenizer strtok = new StringTokenizer(line);
                while (strtok.hasMoreTokens()) {
                    long onset = Long.parseLong(strtok.nextToken());
                    onsets.add(onset);
                    log(Long.toString(onset));
                }
            }
        } finally {
            in.close();
        }
        log("Done!");
        return onsets;
    }
    /**
     * Writes a line of space-separated keys and arguments.
     * @param out Stream in where it will be written
     * @param args Keys and arguments
     * @throws Exception 
     */
    private void writeLine(BufferedWriter out, String ... args) throws Exception {
        // For example, ":id" and "3" become ":id 3"; with no arguments only a newline is written.
        String line="";
        if (args.length>0) {
            line +=args[0];
            for (int i=1; i< args.length; i++) {
                line+=" ";
                line+=args[i];
            }
        }
        out.write(line+"\n");        
        log(line);
    }
    
    private String writeHarmonies()  throws Exception {
       // Passing -1 exports every segment.
       return writeHarmonies(-1);
    }
    /**
     * Converts a chord label to an s-expression
     * @param label
     * @return 
     */
    private String labelToString(WeightedChordLabel label) {
        // Produces, for example, (:root "X" :kind "m" :weight 0.5), with the root taken from the
        // pitch class's toString and the kind taken from the vocabulary's description of the chord
        // type.
        String root = label.getRoot().toString();
        String type = vocabulary.getDescription(label.getChordType());
        double weight = label.getWeight();
        return "(:root \""+root+"\" :kind \""+type+"\" :weight "+weight+")";
    }
    /**
     * Build harmonies from weighted labels.
     * @param firstId from what harmony IDs must be exported, -1 for all of them.
     * @return
     * @throws Exception 
     */
    private String writeHarmonies(long firstId) throws Exception {        
        // Writes one line per segment in the analyzer's order and returns the temporary file's
        // path. With firstId 7, segments whose ID is below 7 are skipped, so only the edited
        // segment and those after it are re-sent.
        File temp = File.createTempFile("analysis",".txt");                
        BufferedWriter out = new BufferedWriter(new FileWriter(temp));
        for (Segment s: (ArrayList<Segment>)analyzer.get("segments")) {            
            if ((firstId != -1) && (s.getID() < firstId)) continue;
           
            // Assumes analysis has already decorated each segment with SegmentLabels; the best
            // label goes to :chord.
            SegmentLabels labels = (SegmentLabels) s.getDecoration(SegmentLabels.class);
            String chord = labelToString(labels.getBestLabel());
            String chords = "(";
            // The labels returned by getLabels(5) are concatenated with no separator inside one
            // outer pair of parentheses, giving :chord-list a nested s-expression.
            for (WeightedChordLabel l: labels.getLabels(5)) {
                chords += labelToString(l);
            }
            chords +=")";
            // Onset and offset are the times of the segment's from and to points.
            writeLine(out,":chord",chord,
                    ":chord-list",chords,
                    ":id",Long.toString(s.getID()), 
                    ":onset",Long.toString(s.getFrom().getTime()),
                    ":offset",Long.toString(s.getTo().getTime()));            
        }
        out.close();
        return temp.getAbsolutePath();       
    }
    
    /**
     * Puts all partition points on one space-separated line, with a trailing space, in a temporary
     * file, and returns the file's path.
     */
    private String writePartitionPoints() throws Exception {
        File temp = File.createTempFile("analysis",".txt");                
        BufferedWriter out = new BufferedWriter(new FileWriter(temp));
        String s="";
        for (Long point: analyzer.getPartitionPoints())
            s+=point.toString()+" ";
        writeLine(out,s);        
        out.close();
        return temp.getAbsolutePath();       
    }
    
    /**
     * Writes three aligned lines, in which the n-th entry of each belongs to the n-th segment: the
     * best label's pitches as a parenthesised group, the segment onsets, and the durations.
     */
    private String writeChordSeq() throws Exception {
        File temp = File.createTempFile("analysis",".txt");                
        BufferedWriter out = new BufferedWriter(new FileWriter(temp));
        String pitches="";
        String onsets="";
        String durations="";
        for (Segment s: (ArrayList<Segment>)analyzer.get("segments")) {            
            pitches+="(";
            SegmentLabels labels = (SegmentLabels) s.getDecoration(SegmentLabels.class);
            // For example, p = 4 gives (4 + 60) * 100 = 6400.
            for (int p: labels.getBestLabel().getPitches()) {
                // Shift the pitch class up by 60 semitones and scale by 100
                pitches+=(p+60)*100;
                pitches+=" ";
            }
            pitches+=")";
            onsets+=s.getFrom().getTime()+" ";
            durations += s.getDuration()+" ";
        }
        out.write(pitches+"\n");
        out.write(onsets+"\n");
        out.write(durations+"\n");
        log(pitches);
        log(onsets);
        log(durations);
        out.close();
        return temp.getAbsolutePath();          
    }
    
    /**
     * Also stores the vocabulary in the field, because labelToString and label read it from there
     * rather than from the analyzer.
     */
    private AnalysisVocabulary buildVocabulary() {
        vocabulary = new AnalysisVocabulary();        
        vocabulary.add(ChordType.MAJOR,5,"maj");
        vocabulary.add(ChordType.MAJ7MIN,4,"7");
        vocabulary.add(ChordType.MINOR,3,"m");
        vocabulary.add(ChordType.DIM7DIM,2,"fdim");
        vocabulary.add(ChordType.DIM7MIN,1,"hdim");
        vocabulary.add(ChordType.DIMINISHED,0,"dim");
        return vocabulary;
    }
    
        
    /**
     * Clears both options before importing, so a failing "new" still resets them. The song is also
     * exported to a new temporary MIDI file whose path is neither kept nor returned. Only after a
     * fresh analyzer is created is the ID incremented and returned.
     */
    private int newAnalysis(String path) throws Exception {
        inputOnsets = null;
        outputChordSeq = false;
        MidiSongImporter importer = new MidiSongImporter();        
        song = importer.importSong(new File(path));
        MidiSongExporter exporter = new MidiSongExporter();
        exporter.exportSong(File.createTempFile("analysis", ".mid"), song);
        analyzer = (HarmonicAnalyzer) AnalyzerFactory.create("Harmonic");
        analyzer.put("vocabulary", buildVocabulary());
        analysisID++;
        return analysisID;
    }
    
    private String getOffsets() throws Exception {
        return writePartitionPoints();
    }       
    
    /**
     * The onsets file is reread on every analyze, so changes to it between calls take effect.
     */
    private String analyze() throws Exception {
        String response="";
        // Config the options
        if (inputOnsets != null)
            analyzer.put("onsets", readOnsets(inputOnsets));
                
        analyzer.analyze(song);
        if (outputChordSeq)
            response = writeChordSeq();
        else            
            response = writeHarmonies();
        return response;         
    }
    
    private String validate(long id)  throws Exception {
        // A result of -2 means the ID is unknown; any other value is returned as text for the
        // client to use as the next segment index.
        long nextID=analyzer.validateSegment(id);
        if (nextID==-2)
            throw new Exception("Unknown segment ID "+id);
        return Long.toString(nextID);
    }

    private String offset(long id, long offset) throws Exception {
        String response="";
        // A false result carries no detail, so the client gets only a generic error message.
        if (analyzer.changeSegmentOffset(id, offset)) 
            response = writeHarmonies(id);
        else
            throw new Exception("An error occurred");
        return response;
    }
    
    private String label(long id, String root, String kind) throws Exception {
        String response="";
        // convert # and b signs.
        root = root.replace("#", "_SHARP");
        root = root.replace("b", "_FLAT");
        // valueOf needs the converted text to match a PitchClasses constant exactly, otherwise it
        // throws IllegalArgumentException, which becomes an OSC_ERROR reply.
        PitchClass pc = PitchClasses.valueOf(root).getPitchClass();
        ChordType type = vocabulary.getChordType(kind);
        ChangeLabelCommand cmd = new ChangeLabelCommand(analyzer,id,pc,type);
        if (cmd.execute())
            response = writeHarmonies(id);
        else
            throw new Exception("Unknown segment ID");
        return response;
    }
    /**
     * Check the parameters specified in the OSC message.
     * @param params
     * @param number
     * @param checkID 
     */
    public void checkParams(Object[] params, int number, boolean checkID) throws Exception {
        // Requires an exact argument count. When checkID is true, params[1] must be a String
        // holding an int equal to the current analysisID; for example, "analyze" "3" passes only
        // while analysisID is 3.
        if (params.length != number)
            throw new Exception("Wrong arguments");
        if (checkID) {
            int id = Integer.parseInt((String)params[1]);
            if ((id!=analysisID) || (analyzer == null)) 
                throw new Exception("Wrong analysis ID: "+id);
        }
    }    
    
    @Override
    protected void doAction(Object[] params) throws Exception {
        // Check param's length
        String response = "";
        if (params.length == 0) 
            throw new Exception("Wrong arguments");
        // The action must be a String, since a different argument type fails the cast with
        // ClassCastException.
        String action = (String)params[0];
        // New analysis
        if (action.equals("new")) {
            checkParams(params,2,false);
            response =  Integer.toString(newAnalysis((String)params[1]));
        }
        // Get automatic offsets
        else if (action.equals("get-offsets")) {
            checkParams(params,2,true);
            response = getOffsets();
        } 
        // Set options
        else if (action.equals("set")) {
            // The option is read before checkParams, so a "set" with fewer than three arguments
            // fails with an index exception instead of "Wrong arguments"; it still ends as an
            // OSC_ERROR reply.
            String option = (String)params[2];
            if (option.equals("input-onsets")) {
                checkParams(params,4,true);
                inputOnsets = (String)params[3];
                response = "Option set";
            } else if (option.equals("output-chordseq")) {
                checkParams(params,3,true);
                outputChordSeq=true;
                response = "Option set";
            }else throw new Exception("Unknown option");
        
        }
        // Do analysis.
        else if (action.equals("analyze")) {
            checkParams(params,2,true);            
            response = analyze();            
        }
        // Validate a segment
        else if (action.equals("validate")) {
            checkParams(params,3,true);
            long segId = Long.parseLong((String)params[2]);
            response = validate(segId);        
        }
        // Offset a segment
        else if (action.equals("offset")) {
            checkParams(params,4,true);
            long segId = Long.parseLong((String)params[2]);
            long offset = Long.parseLong((String)params[3]);
            response = offset(segId,offset);
        }
        // Label a segment
        else if (action.equals("label")) {
            checkParams(params,5,true);
        
            long segId = Long.parseLong((String)params[2]);
            String root = (String)params[3];
            String kind = (String)params[4];
            response = label(segId,root,kind);
        }
        else {
            throw new Exception("Unknown command: "+action);
        }
        // Reached only when no branch threw, so each request gets exactly one reply, either this
        // one or the base class's error reply.
        reply(OSC_OK,response);        
    }
}
