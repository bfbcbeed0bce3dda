/*
 * Tests C# generation from hand-written intermediate XML: exact output with name adjustment and
 * namespace indentation, a name kept unadjusted, and a field without a type being rejected.
 */
package blanco.valueobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * C#ソースコード生成のテスト。
 */
public class BlancoValueObjectDotNetXml2CsClassTest {
    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    /**
     * Writes the XML to a new temp file, generates into the temp root and reads back the file at
     * the given relative path.
     */
    private String generate(final boolean isNameAdjust, final String valueObject, final String path) throws Exception {
        final File xml = fTemp.newFile();
        Files.writeString(xml.toPath(), "<valueobjects>" + valueObject + "</valueobjects>");
        final BlancoValueObjectDotNetXml2CsClass xml2Cs = new BlancoValueObjectDotNetXml2CsClass();
        xml2Cs.setNameAdjust(isNameAdjust);
        xml2Cs.process(xml, fTemp.getRoot());
        return Files.readString(fTemp.getRoot().toPath().resolve(path));
    }

    @Test
    public void testNameAdjust() throws Exception {
        // CUSTOMER_ID is all upper case, so it becomes CustomerId; the namespace block indents the
        // class by four spaces and its members by eight.
        assertEquals("namespace Sample.Data\n{\n    /// <summary>\n    /// 顧客\n    /// </summary>\n"
                + "    public class Customer\n    {\n"
                + "        /// <summary>\n        /// 顧客ID\n        /// </summary>\n"
                + "        private int fCustomerId = 0;\n\n"
                + "        /// <summary>\n        /// 顧客ID\n        /// </summary>\n"
                + "        public int CustomerId\n        {\n"
                + "            get { return fCustomerId; }\n            set { fCustomerId = value; }\n        }\n"
                + "    }\n}\n",
                generate(true, "<valueobject name=\"Customer\" namespace=\"Sample.Data\" description=\"顧客\">"
                        + "<field name=\"CUSTOMER_ID\" type=\"int\" default=\"0\" description=\"顧客ID\"/>"
                        + "</valueobject>", "main/Sample/Data/Customer.cs"));
    }

    @Test
    public void testNoAdjust() throws Exception {
        // With adjustment off the name is used as it stands, giving forder_no; without a namespace
        // the members get four spaces and no default means no initializer.
        assertTrue(generate(false, "<valueobject name=\"A\"><field name=\"order_no\" type=\"int\"/></valueobject>",
                "main/A.cs").contains("    private int forder_no;\n\n"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void testNoType() throws Exception {
        // The missing type throws before any file is written, so the path is never read.
        generate(true, "<valueobject name=\"A\"><field name=\"b\"/></valueobject>", "main/A.cs");
    }
}
