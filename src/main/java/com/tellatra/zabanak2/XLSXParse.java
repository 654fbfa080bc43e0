/*
 * Opens the workbook as a zip and first turns the shared-strings part into a list indexed like the
 * numbers that string cells hold. It then streams sheet1 into a sorted map of row number to column
 * index to text, resolving string cells through that list. Finally it flattens that map into the
 * list readXLSX returns. Both passes match tags by local name, so prefixed tags are read too, and
 * both close their own stream. The zip is closed whether or not reading fails.
 */
package com.tellatra.zabanak2;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the first sheet of an .xlsx workbook (xl/worksheets/sheet1.xml, with its texts in
 * xl/sharedStrings.xml) into one flat list shaped like ReadExcel's: for each row its number, one
 * entry per column, then the import flag "1" ("0" for the header row of a Learnify file).
 * getColumnNumber holds the column count after readXLSX().
 */
public class XLSXParse {

    public enum OutFileType {
        FILE_TYPE_LIST
    }

    /**
     * Zero until readXLSX has run; after that it is one more than the highest column index used in
     * any kept row, with gaps counted.
     */
    public int getColumnNumber;
    String armFilePath;
    OutFileType outFileType;

    XLSXParse(Builder builder) {
        armFilePath = builder.armFilePath;
        outFileType = builder.outFileType;
    }

    public static class Builder {
        String armFilePath;
        OutFileType outFileType = OutFileType.FILE_TYPE_LIST;

        public Builder setArmFilePath(String armFilePath) {
            this.armFilePath = armFilePath;
            return this;
        }

        public Builder setOutFileType(OutFileType outFileType) {
            this.outFileType = outFileType;
            return this;
        }

        public XLSXParse build() {
            return new XLSXParse(this);
        }
    }

    /**
     * Example: kept rows 1 (A1 "a", B1 "b") and 3 (A3 "c") give getColumnNumber 2 and the list
     * "1","a","b","1","3","c","","1". Row numbers are the sheet's own, so skipped empty rows leave
     * gaps in them.
     */
    public ArrayList<String> readXLSX() throws IOException {
        ArrayList<String> arrayList = new ArrayList<>();
        ZipFile zip = new ZipFile(armFilePath);
        try {
            ArrayList<String> sharedStrings = new ArrayList<>();
            ZipEntry stringsEntry = zip.getEntry("xl/sharedStrings.xml");
            // Without a shared-strings part the list stays empty, so every "s" cell later reads as
            // "".
            if (stringsEntry != null) {
                sharedStrings = readSharedStrings(zip.getInputStream(stringsEntry));
            }
            ZipEntry sheetEntry = zip.getEntry("xl/worksheets/sheet1.xml");
            if (sheetEntry == null) {
                throw new IOException("xl/worksheets/sheet1.xml not found");
            }
            // row number -> (column index -> text)
            TreeMap<Integer, TreeMap<Integer, String>> rows = readSheet(zip.getInputStream(sheetEntry), sharedStrings);

            getColumnNumber = 0;
            for (TreeMap<Integer, String> row : rows.values()) {
                // lastKey cannot throw here, because readSheet stores only rows that have at least
                // one cell.
                getColumnNumber = Math.max(getColumnNumber, row.lastKey() + 1);
            }
            boolean first = true;
            for (Integer rowNumber : rows.keySet()) {
                TreeMap<Integer, String> row = rows.get(rowNumber);
                arrayList.add("" + rowNumber);
                for (int i = 0; i < getColumnNumber; i++) {
                    String text = row.get(i);
                    arrayList.add(text == null ? "" : text);
                }
                // first marks the first kept row, which need not be sheet row 1 if the rows above
                // it are empty.
                if (activity_anki.isLearnifyFlashcard && first)
                    arrayList.add("0");
                else
                    arrayList.add("1");
                first = false;
            }
        } catch (XmlPullParserException e) {
            // Parser errors leave as IOException, so callers handle a single exception type.
            throw new IOException(e.toString());
        } finally {
            zip.close();
        }
        return arrayList;
    }

    /**
     * One entry per <si>: the text of all its <t> elements joined (rich text has several).
     */
    private ArrayList<String> readSharedStrings(InputStream in) throws XmlPullParserException, IOException {
        ArrayList<String> list = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            StringBuilder text = null;
            boolean inText = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = localName(parser);
                if (event == XmlPullParser.START_TAG) {
                    // Each <si> starts a fresh buffer. Its <t> runs, several for rich text, are
                    // appended to that buffer.
                    if (name.equals("si")) text = new StringBuilder();
                    else if (name.equals("t")) inText = true;
                    // Phonetic runs are not part of the cell text.
                    else if (name.equals("rPh")) skip(parser);
                } else if (event == XmlPullParser.TEXT) {
                    if (inText && text != null) text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    if (name.equals("t")) inText = false;
                    else if (name.equals("si")) {
                        // An <si> without any <t> still adds "", so the list positions stay
                        // aligned with the indexes that cells use.
                        list.add(text == null ? "" : text.toString());
                        text = null;
                    }
                }
            }
        } finally {
            in.close();
        }
        return list;
    }

    private TreeMap<Integer, TreeMap<Integer, String>> readSheet(InputStream in, ArrayList<String> sharedStrings) throws XmlPullParserException, IOException {
        TreeMap<Integer, TreeMap<Integer, String>> rows = new TreeMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int rowNumber = 0;
            TreeMap<Integer, String> row = null;
            int column = -1;
            String type = null;
            StringBuilder value = null;
            boolean inValue = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = localName(parser);
                if (event == XmlPullParser.START_TAG) {
                    if (name.equals("row")) {
                        String r = parser.getAttributeValue(null, "r");
                        // A row without an r attribute is taken to follow the previous one.
                        rowNumber = r != null ? Integer.parseInt(r) : rowNumber + 1;
                        row = new TreeMap<>();
                        // Resetting to -1 makes the first cell of the row that has no r attribute
                        // land at column 0.
                        column = -1;
                    } else if (name.equals("c")) {
                        String r = parser.getAttributeValue(null, "r");
                        // A cell without r takes the column after the previous cell in the row.
                        column = r != null ? columnIndex(r) : column + 1;
                        type = parser.getAttributeValue(null, "t");
                        value = new StringBuilder();
                    } else if (name.equals("v") || name.equals("t")) {
                        // <v> holds the stored value. <t> holds the text of an inline-string cell,
                        // so that text is kept as it stands. Formula text in <f> is not collected,
                        // only its cached <v>.
                        inValue = true;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    // Text outside any cell is ignored, because value is null between cells.
                    if (inValue && value != null) value.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    if (name.equals("v") || name.equals("t")) {
                        inValue = false;
                    } else if (name.equals("c") && row != null && value != null) {
                        String text = value.toString();
                        if ("s".equals(type)) {
                            int index = Integer.parseInt(text.trim());
                            // A shared-string index past the end of the list gives "".
                            text = index < sharedStrings.size() ? sharedStrings.get(index) : "";
                        } else if ("b".equals(type)) {
                            // Boolean cells store 1 or 0. Every other type, numbers included,
                            // keeps the raw text of <v>.
                            text = text.trim().equals("1") ? "TRUE" : "FALSE";
                        }
                        // Empty cells are not stored, so they never widen getColumnNumber.
                        if (!text.equals("")) row.put(column, text);
                        value = null;
                    } else if (name.equals("row")) {
                        // Rows without any text are left out.
                        if (row != null && !row.isEmpty()) rows.put(rowNumber, row);
                        row = null;
                    }
                }
            }
        } finally {
            in.close();
        }
        return rows;
    }

    /**
     * "C7" gives 2, "AA1" gives 26.
     */
    private static int columnIndex(String cellReference) {
        // Leading letters are read as a base-26 number with A as 1, stopping at the first digit.
        // For "AA1" that is 1×26+1 = 27, and the final minus one makes it zero-based.
        int index = 0;
        for (int i = 0; i < cellReference.length(); i++) {
            char ch = Character.toUpperCase(cellReference.charAt(i));
            if (ch < 'A' || ch > 'Z') break;
            index = index * 26 + (ch - 'A' + 1);
        }
        return index - 1;
    }

    private static String localName(XmlPullParser parser) {
        String name = parser.getName();
        // Text and document events have no name. Returning "" lets the callers' equals checks run
        // without a null check.
        if (name == null) return "";
        int colon = name.indexOf(':');
        return colon == -1 ? name : name.substring(colon + 1);
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Called on a START_TAG, it consumes up to the matching END_TAG, counting nested tags. The
        // caller's loop then moves past that tag.
        int depth = 1;
        while (depth != 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
        }
    }
}
