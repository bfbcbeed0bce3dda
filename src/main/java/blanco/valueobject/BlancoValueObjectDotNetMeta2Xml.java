/*
 * Converts each .xls workbook of a meta directory into one intermediate XML file named after the
 * book, so A.xls gives A.xml. Each sheet is scanned row by row on the label in column 0: クラス名,
 * 名前空間 and 説明 take their value from column 1. フィールド名 marks the header, after which each row
 * becomes a field until the first row with an empty label. Sheets without a クラス名 row add nothing.
 * progress is called before each book and can stop the run.
 */
package blanco.valueobject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * バリューオブジェクト定義書(.xls)を中間XMLに変換します。
 */
public class BlancoValueObjectDotNetMeta2Xml {
    /** セルを表示どおりの文字列にするフォーマッタ。 */
    private final DataFormatter fFormatter = new DataFormatter();

    /**
     * 進捗を通知します。
     *
     * @param progressCurrent 何番目のファイルか (1から)。
     * @param progressTotal   ファイルの総数。
     * @param progressItem    ファイル名。
     * @return 処理を続けるなら true。
     */
    protected boolean progress(final int progressCurrent, final int progressTotal, final String progressItem) {
        // This default never stops; a subclass that returns false ends processDirectory before the
        // current book is opened.
        return true;
    }

    /**
     * メタディレクトリ直下の .xls を、名前順に1冊ずつ中間XMLに変換します。
     *
     * @param metaDirectory       メタディレクトリ。
     * @param targetDirectoryPath 中間XMLの出力先。
     * @throws IOException 入出力例外発生。
     */
    public void processDirectory(final File metaDirectory, final String targetDirectoryPath) throws IOException {
        final File[] files = metaDirectory.listFiles((dir, name) -> name.endsWith(".xls"));
        // Name order fixes both the progress numbering and which books are already written when a
        // run stops.
        Arrays.sort(files);
        for (int index = 0; index < files.length; index++) {
            final String bookName = files[index].getName();
            // Books converted earlier stay on disk; e.g. returning false at 2/2 leaves only A.xml.
            if (progress(index + 1, files.length, bookName) == false) {
                return;
            }
            final StringBuilder xml = new StringBuilder("<valueobjects source=\"" + escape(bookName) + "\">\n");
            try (HSSFWorkbook workbook = new HSSFWorkbook(new POIFSFileSystem(files[index]))) {
                for (final Sheet sheet : workbook) {
                    String valueObject = null;
                    String namespace = "";
                    String description = "";
                    final StringBuilder fields = new StringBuilder();
                    // Once the header is seen, labels are no longer matched, so every later
                    // non-empty row is read as a field.
                    boolean isField = false;
                    // getLastRowNum is a zero-based index of the last row, hence <=; getRow
                    // returns null for rows never written, and cell reads them as "".
                    for (int rowIndex = 0; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
                        final Row row = sheet.getRow(rowIndex);
                        final String label = cell(row, 0);
                        if (isField) {
                            if (label.length() == 0) {
                                // The first empty label ends this sheet's fields, and no later row
                                // of the sheet is read.
                                break;
                            }
                            fields.append("    <field name=\"" + label + "\" type=\"" + cell(row, 1) + "\" default=\""
                                    + cell(row, 2) + "\" description=\"" + cell(row, 3) + "\"/>\n");
                        } else if (label.equals("クラス名")) {
                            // If a label occurs twice, the later row wins.
                            valueObject = cell(row, 1);
                        } else if (label.equals("名前空間")) {
                            namespace = cell(row, 1);
                        } else if (label.equals("説明")) {
                            description = cell(row, 1);
                        } else if (label.equals("フィールド名")) {
                            isField = true;
                        }
                    }
                    // クラス名の行がないシートは定義書ではないため読み飛ばします。
                    if (valueObject != null) {
                        // Label values were already escaped by cell, so they are written as they
                        // come.
                        xml.append("  <valueobject name=\"" + valueObject + "\" namespace=\"" + namespace
                                + "\" description=\"" + description + "\">\n").append(fields).append("  </valueobject>\n");
                    }
                }
            }
            xml.append("</valueobjects>\n");
            // Dropping the last four characters removes the .xls suffix, which the file filter
            // guarantees.
            Files.writeString(new File(targetDirectoryPath, bookName.substring(0, bookName.length() - 4) + ".xml")
                    .toPath(), xml);
        }
    }

    /** セルの表示どおりの文字列を、XMLの属性値としてエスケープして返します。 */
    private String cell(final Row row, final int column) {
        // DataFormatter gives the text shown in the sheet, so a numeric 0 is written as 0 rather
        // than 0.0.
        return row == null ? "" : escape(fFormatter.formatCellValue(row.getCell(column)));
    }

    /** XMLの属性値として書けるようにエスケープします。 */
    private static String escape(final String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
