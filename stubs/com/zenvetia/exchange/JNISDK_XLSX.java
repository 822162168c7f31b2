/*
 * Stand-in for com.zenvetia.exchange.JNISDK_XLSX, the maker's native Excel writer: writes the
 * .xlsx for real with org.dhatim:fastexcel, one sheet, text cells, the given column widths.
 */
package com.zenvetia.exchange;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;

public class JNISDK_XLSX {

    private static OutputStream mOut;
    private static Workbook mWorkbook;
    private static Worksheet mSheet;

    /** Opens aPath for writing (the work folder and password are not needed). Returns 0, or -1. */
    public static synchronized int OpenFile(byte[] aPath, byte[] aWorkDir, byte[] aPassword) {
        try {
            mOut = new FileOutputStream(new String(aPath));
            mWorkbook = new Workbook(mOut, "WorldCard", "1.0");
            mSheet = mWorkbook.newWorksheet("Sheet1");
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Text format and width (in characters) for columns aFirstCol to aLastCol. */
    public static synchronized int SettingColumnTextFormat(int aFirstCol, int aLastCol, int aWidth) {
        if (mSheet == null) {
            return -1;
        }
        for (int col = aFirstCol; col <= aLastCol; col++) {
            mSheet.width(col, Math.min(aWidth, Worksheet.MAX_COL_WIDTH));
            mSheet.style(col).format("@").set();
        }
        return 0;
    }

    /** Writes the UTF-8 text into the cell at aRow, aCol (both from 0). */
    public static synchronized int WriteRecordString(int aRow, int aCol, byte[] aUtf8) {
        if (mSheet == null) {
            return -1;
        }
        try {
            mSheet.value(aRow, aCol, new String(aUtf8, "UTF-8"));
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static synchronized int CloseFile() {
        if (mWorkbook == null) {
            return -1;
        }
        int result = 0;
        try {
            mWorkbook.finish();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        try {
            mOut.close();
        } catch (Exception e) {
            result = -1;
        }
        mWorkbook = null;
        mSheet = null;
        mOut = null;
        return result;
    }
}
