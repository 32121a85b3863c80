/*
 * Writes the analysis graph to an .xls workbook with one row per edge. Columns 0 to 8 hold the
 * source node's details, 9 and 10 the edge's rule and weight, 11 to 19 the target node's details,
 * and a later column holds a marker when the edge belongs to the best path. The constructor
 * records the best path as edge hash codes. printAnalysisXLS then builds a fresh workbook and
 * sheet, writes both header rows through printXLSHeader, fills each edge row through printXLSNode,
 * and saves the file. The helpers read the workbook, sheet and node style fields, so they only
 * work inside printAnalysisXLS once those are set.
 */
package es.ua.dlsi.im2.tonalanalysis.academic;

import es.ua.dlsi.im2.model.IMException;
import es.ua.dlsi.im2.model.ScoreNote;
import es.ua.dlsi.im2.model.Song;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.jgrapht.Graph;
import org.jgrapht.GraphPath;

public class XLSPrinter {

    private Song song;
    private Graph<GraphNode, GraphEdge> graph;
    private HSSFWorkbook objWB;
    private HSSFSheet sheet;
    private HSSFCellStyle nodeStyle;
    final static short[] COLORS = {49, 54, 26, 48, 31, 42, 52, 41, 43};

    /**
     * Holds the hash codes of the best path's edges. Rows are matched by hash code, so an edge
     * counts as on the path whenever its hash code equals that of a path edge.
     */
    TreeSet<Integer> bestPathEdges;

    public XLSPrinter( Song song, Graph<GraphNode, GraphEdge> graph, GraphPath<GraphNode, GraphEdge> bestPath) {
        this.song = song;
        this.graph = graph;
        bestPathEdges = new TreeSet<Integer>();
        // A null best path leaves this set empty, so no row gets the best-path marker or style.
        if( bestPath != null) for( GraphEdge e : bestPath.getEdgeList()) bestPathEdges.add( e.hashCode());
    }

    /**
     * Writes a title cell in the first header row and nine column titles from cellOffset in the
     * second row, matching the nine cells printXLSNode fills at the same offset. Auto-sizing here
     * only sees the header text, because no data rows exist yet.
     */
    private void printXLSHeader( HSSFRow topRow1, String title, HSSFRow topRow2, int cellOffset) {
        HSSFCell a1 = topRow1.createCell( cellOffset);
        a1.setCellValue( title);
        topRow2.createCell( 0+cellOffset).setCellValue("# Layer");
        topRow2.createCell( 1+cellOffset).setCellValue("Segment Notes");
        topRow2.createCell( 2+cellOffset).setCellValue("Chord Notes");
        topRow2.createCell( 3+cellOffset).setCellValue("Chord Root");
        topRow2.createCell( 4+cellOffset).setCellValue("Chord Type");
        topRow2.createCell( 5+cellOffset).setCellValue("Completness Ratio");
        topRow2.createCell( 6+cellOffset).setCellValue("Key Signature");
        topRow2.createCell( 7+cellOffset).setCellValue("Degree");
        topRow2.createCell( 8+cellOffset).setCellValue("Tonal Function");

        HSSFCellStyle cellStyleTop = objWB.createCellStyle();
        cellStyleTop.setLocked(true);
        cellStyleTop.setBorderBottom(HSSFCellStyle.BORDER_THIN);

        for( int i=0; i<9; i++) {
            topRow2.getCell(cellOffset+i).setCellStyle( cellStyleTop);
            sheet.autoSizeColumn(cellOffset+i);
        }
    }

    private String snoteSetToString( TreeSet<ScoreNote> notes) {
        StringBuffer sb = new StringBuffer();
        for( ScoreNote sn : notes) {
            if( sb.length() == 0) sb.append('[');
            else sb.append( ',');

            sb.append( sn.getPitchClass().toString() + sn.getOctave());
        }
        sb.append( ']');
        return sb.toString();
    }

    /**
     * Fills one node's nine cells starting at cellOffset. A node without a segment gets only its
     * layer number, and the style loop skips the cells left unset.
     */
    private void printXLSNode(HSSFRow row1, int cellOffset, GraphNode m) throws IMException {
        row1.createCell(0+cellOffset).setCellValue( m.getIlayer());

        if( m.getSegment() != null) {
            // Lists the song notes whose onset falls within the node's segment, each as pitch
            // class followed by octave, in the TreeSet's order.
            row1.createCell( 1+cellOffset).setCellValue(snoteSetToString(song.getAllScoreNotesWithOnsetWithin( m.getSegment())));
            row1.createCell( 2+cellOffset).setCellValue(m.getChord().getNotes().toString());
            row1.createCell( 3+cellOffset).setCellValue(m.getChord().getRoot().toString());
            row1.createCell( 4+cellOffset).setCellValue(m.getChord().getChordType().toString());
            row1.createCell( 5+cellOffset).setCellValue(m.getChord().getCompletenessRatio());
            row1.createCell( 6+cellOffset).setCellValue(m.getKeySignature().toString());
            row1.createCell( 7+cellOffset).setCellValue(m.getDegree());
            row1.createCell( 8+cellOffset).setCellValue(m.getTonalFunction().getAbbr());
        }

        // style cells
        for( int i=0; i<9; i++) {
            if( row1.getCell(cellOffset+i) != null) row1.getCell(cellOffset+i).setCellStyle( nodeStyle);
        }
    }

    public void printAnalysisXLS( String outputXLS) throws IOException, IMException {

        this.objWB = new HSSFWorkbook();
        this.sheet = objWB.createSheet("Graph");

        HSSFRow topRow1 = sheet.createRow(0);
        HSSFRow topRow2 = sheet.createRow(1);

        // The To block starts at column 11, after the nine From columns and the rule and weight
        // columns at 9 and 10.
        int OFFSET = 11;
        printXLSHeader( topRow1, "From", topRow2, 0);
        topRow2.createCell( 9).setCellValue( "> RULE >");
        topRow2.createCell( 10).setCellValue( "> Weight >");
        printXLSHeader( topRow1, "To", topRow2, OFFSET);

        // getLastCellNum is one past the last used index, so once the To titles end at column 19
        // it returns 20, and the marker goes in column 21, leaving column 20 empty.
        int bestPathColumn = topRow2.getLastCellNum()+1;
        topRow2.createCell( bestPathColumn).setCellValue( "Best path?");

        int i=2; // first not-header row
        HSSFCellStyle bestPathStyle = objWB.createCellStyle();
        bestPathStyle.setFillPattern( HSSFCellStyle.FINE_DOTS);
        bestPathStyle.setFillBackgroundColor( (new HSSFColor.RED()).getIndex());

        // The styles are made once: a .xls workbook holds at most 4000 of them.
        this.nodeStyle = objWB.createCellStyle();
        HSSFCellStyle cellStyleI = this.objWB.createCellStyle();
        cellStyleI.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        HSSFCellStyle cellStyleD = this.objWB.createCellStyle();
        cellStyleD.setBorderRight(HSSFCellStyle.BORDER_THIN);

        Set<GraphEdge> edges = graph.edgeSet();
        for( GraphEdge graphEdge : edges) {
            GraphNode m = graphEdge.getFrom();
            GraphNode n = graphEdge.getTo();

            HSSFRow row1 = sheet.createRow((short)i );

            printXLSNode( row1, 0, m);
            printXLSNode( row1, OFFSET, n);

            // Rules
            HSSFCell cellI = row1.createCell(9);
            cellI.setCellValue(graphEdge.getRule().toString());
            cellI.setCellStyle(cellStyleI);

            // Weight
            HSSFCell cellD = row1.createCell( 10);
            cellD.setCellValue( graphEdge.getWeight());
            cellD.setCellStyle( cellStyleD);

            // Rows follow the edge set's iteration order, not the order of the path, so best-path
            // edges are found by this marker and row style rather than by position.
            if( bestPathEdges.contains( graphEdge.hashCode())) {
                row1.setRowStyle( bestPathStyle);
                // Under the "Best path?" title, also on the row to the last node, whose To cells
                // stop at its layer.
                row1.createCell( bestPathColumn).setCellValue( "Best path");
            }

            i++;
        }

        FileOutputStream fout = new FileOutputStream( new File( outputXLS));
        objWB.write( fout);
        fout.close();
    }
}
