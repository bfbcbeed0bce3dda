/*
 * Checks that progress is called once per book in name order with a 1-based index and the total,
 * and that returning false stops before that book is converted.
 */
package blanco.valueobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 定義書の読込の進捗のテスト。
 */
public class BlancoValueObjectDotNetMeta2XmlTest {
    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    @Test
    public void testProgressFalseStops() throws Exception {
        final File meta = fTemp.newFolder();
        Files.copy(Path.of("src/test/resources/Sample.xls"), meta.toPath().resolve("B.xls"));
        Files.copy(Path.of("src/test/resources/Sample.xls"), meta.toPath().resolve("A.xls"));
        final StringBuilder items = new StringBuilder();
        new BlancoValueObjectDotNetMeta2Xml() {
            protected boolean progress(final int progressCurrent, final int progressTotal, final String progressItem) {
                items.append(progressCurrent + "/" + progressTotal + progressItem + " ");
                // Only the first call lets the run continue, so the stop falls on B.xls.
                return progressCurrent == 1;
            }
        }.processDirectory(meta, fTemp.getRoot().getPath());
        assertEquals("1/2A.xls 2/2B.xls ", items.toString());
        // B.xml is absent because the stop happens before B.xls is opened.
        assertFalse(new File(fTemp.getRoot(), "B.xml").exists());
    }
}
