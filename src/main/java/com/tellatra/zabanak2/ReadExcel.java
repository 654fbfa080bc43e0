/*
 * Reads the first sheet of a legacy .xls workbook through the jxl library into one flat list of
 * strings, with one block per row.
 */
package com.tellatra.zabanak2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

public class ReadExcel {
    public int numColumns;
    private String inputFile = "";
    /**
     * Never cleared, so each call to read() appends to what earlier calls collected.
     */
    ArrayList<String> arrayList=new ArrayList<>();
    public void setInputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    public ArrayList<String> readXLSXFile() throws IOException {

        return null;
    }

    /**
     * Each row adds its 1-based number, every cell's text and a flag, so a sheet with 3 columns
     * gives 5 entries per row. A missing file or any exception returns whatever was collected,
     * never null.
     */
    public ArrayList<String> read() throws IOException {
        File inputWorkbook = new File(inputFile);
        if(inputWorkbook.exists()){
            Workbook w = null;
            try {
                WorkbookSettings ws = new WorkbookSettings();
                ws.setEncoding("Cp1252");
                w = Workbook.getWorkbook(inputWorkbook, ws);
                // Get the first sheet
                Sheet sheet = w.getSheet(0);
                // Each row: its number, every cell, then a status flag
                for (int j = 0; j < sheet.getRows(); j++) {
                    sheet.getCell(0, j);
                    numColumns=sheet.getColumns();
                    arrayList.add(""+(j+1));
                    for (int i = 0; i < sheet.getColumns(); i++) {
                        Cell cel = sheet.getCell(i, j);
                        arrayList.add(cel.getContents().toString());
                    }
                    // On a fresh list, the first row leaves exactly numColumns + 1 entries, so it
                    // gets "0" in learnify mode; every later row gets "1".
                    if (activity_anki.isLearnifyFlashcard)
                        if (arrayList.size()<=numColumns+1)
                            arrayList.add("0");
                        else
                            arrayList.add("1");
                    else
                        arrayList.add("1");
                }
            } catch (BiffException e) {
                e.printStackTrace();
            } catch (Exception ex){
                ex.printStackTrace();
            } finally {
                // The workbook is closed whether or not reading failed.
                if (w != null)
                    w.close();
            }
        }
        return arrayList;
    }
}
