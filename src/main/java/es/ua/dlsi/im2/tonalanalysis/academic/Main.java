package es.ua.dlsi.im2.tonalanalysis.academic;

import es.ua.dlsi.im2.io.ExportException;
import es.ua.dlsi.im2.io.ImportException;
import es.ua.dlsi.im2.io.MusicXMLExporter;
import es.ua.dlsi.im2.io.MusicXMLWithHarmonyImporter;
import es.ua.dlsi.im2.model.IMException;
import es.ua.dlsi.im2.model.Song;
import es.ua.dlsi.im2.tonalanalysis.TonalAnalysisException;

import java.io.File;
import java.io.IOException;

/**
 * This class runs the TonalAnalysis on a musicXML file
 */
public class Main {

    /**
     * @param xml MusicXML file to analyse
     * @param prefix output prefix for the .dot, .xml and .xls files
     */
    static void analise( String xml, String prefix) throws TonalAnalysisException, ImportException, IMException, IOException, ExportException {
        MusicXMLWithHarmonyImporter importer = new MusicXMLWithHarmonyImporter();

        File f = new File( xml);
        // Checked up front so a missing input is reported with its absolute path before the
        // importer is involved.
        if( !f.exists()) {
            throw new TonalAnalysisException( "File " + f.getAbsolutePath() + " does not exist");
        }

        // XML parsing and transformation into im2 structures 
        Song song = importer.importSong(f);

        // Analysis
        TonalAnalyzer analyzer = new TonalAnalyzer();
        // The DOT export, addAnalysisToSong and the XLS printer all read analyzer state, so
        // analyze must run before any of them.
        analyzer.analyze(song);

        // Exports graph image into DOT file which can be visualised using 'dot' tool of Graphviz
        analyzer.exportGraphDot( prefix + ".dot");

        // addAnalysisToSong below must run before exportSong, so that the written XML carries the
        // analysis.
        MusicXMLExporter exporter = new MusicXMLExporter();

        // Add analysis to song
        analyzer.addAnalysisToSong();

        // Export analysis XML
        exporter.exportSong( new File( prefix + ".xml"), song);

        // Export analysis XLS
        XLSPrinter xls = new XLSPrinter( song, analyzer.getGraph(), analyzer.getBestPath());
        xls.printAnalysisXLS( prefix + ".xls");
    }

    /**
     * Use: SimpleConsoleView &lt;XML filename> &lt;output prefix for xml and xls>
     */
    public static final void main(String[] args) throws TonalAnalysisException, ImportException, IMException, IOException, ExportException {
        // Exactly two arguments are needed: the input MusicXML path and the output prefix. Any
        // other count prints usage and exits with status 1.
        if( args.length != 2) {
            System.err.println( "Use: SimpleConsoleView <XML filename> <output prefix for xml and xls>");
            System.exit( 1);
        }
        analise( args[0], args[1]);
    }
}
