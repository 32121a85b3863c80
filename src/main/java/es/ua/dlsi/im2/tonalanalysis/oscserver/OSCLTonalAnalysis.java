/*
 * Handles "/analysis/tonal" requests. It imports the MusicXML file named by the first argument,
 * runs the "Academic" tonal analyzer on it, writes the resulting harmonies to a temporary text
 * file and replies OSC_OK with that file's path. Any exception, including one caused by a missing
 * argument, propagates to the base class, which replies with OSC_ERROR instead.
 */
package es.ua.dlsi.im2.tonalanalysis.oscserver;

import es.ua.dlsi.im2.io.MusicXMLWithHarmonyImporter;
import es.ua.dlsi.im2.model.Harmony;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.tonalanalysis.AnalyzerFactory;
import es.ua.dlsi.im2.tonalanalysis.ITonalAnalyzer;
import es.ua.dlsi.im2.tonalanalysis.TonalAnalysis;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Provides direct access to the tonal analyzers.
 * REQUESTS: /analysis/tonal "inputFile"
 * REPLIES: /ok "analysisFile" Analysis done
 */
public class OSCLTonalAnalysis extends OSCAbstractListener {

    public OSCLTonalAnalysis() {
        OSC_SERVICE="/analysis/tonal";
    }

    @Override
    protected void doAction(Object[] params) throws Exception {
        String inputFile = (String)params[0];
        MusicXMLWithHarmonyImporter importer = new MusicXMLWithHarmonyImporter();
        Song song = importer.importSong(new File(inputFile));
        ITonalAnalyzer analyzer = AnalyzerFactory.create("Academic");
        TonalAnalysis analysis = analyzer.analyze(song);
        File temp = File.createTempFile("analysis",".txt");                
        BufferedWriter out = new BufferedWriter(new FileWriter(temp));
        for (Harmony h: analysis.getHarmonies()) {
            // Each line is the harmony's short description, a space, and then its time, in the
            // order the analysis returns the harmonies.
            String line = h.getShortDescription()+" "+h.getTime();
            out.write(line+"\n");
        }
        out.close();
        reply(OSC_OK,temp.getAbsolutePath());
    }

}
