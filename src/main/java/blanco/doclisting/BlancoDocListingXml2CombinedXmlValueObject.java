/*
 * Reads the .xml files of a source folder in name order and parses each one into a DOM. Every
 * valueobject element found becomes one self-closing valueobject line, carrying the root element's
 * source attribute and the element's namespace, name and description. All lines are wrapped in one
 * doclisting element and written to valueobjectdotnet.xml in the target folder, replacing any
 * earlier file. Values are escaped again because parsing unescapes them.
 */
package blanco.doclisting;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * バリューオブジェクトの中間XMLから、ドキュメント一覧用の中間ファイルを作成します。
 */
public class BlancoDocListingXml2CombinedXmlValueObject {
    /**
     * 入力フォルダの全ての .xml を名前順に読み、valueobjectdotnet.xml にまとめます。
     *
     * @param sourceDirectory 中間XMLのフォルダ。
     * @param targetDirectory 出力先フォルダ。
     * @throws IOException          入出力例外発生。
     * @throws TransformerException XMLの読込で例外発生。
     */
    public void process(final File sourceDirectory, final File targetDirectory) throws IOException, TransformerException {
        final File[] files = sourceDirectory.listFiles((dir, name) -> name.endsWith(".xml"));
        // Sorting makes the listing order fixed: every entry from A.xml comes before any entry
        // from B.xml.
        Arrays.sort(files);
        final StringBuilder xml = new StringBuilder("<doclisting>\n");
        for (final File file : files) {
            final DOMResult result = new DOMResult();
            // A Transformer created without a stylesheet copies its input unchanged, so here it
            // only parses the file into a Document.
            TransformerFactory.newInstance().newTransformer().transform(new StreamSource(file), result);
            final Element root = ((Document) result.getNode()).getDocumentElement();
            // getElementsByTagName searches all descendants in document order, so a valueobject
            // nested at any depth is listed too.
            final NodeList valueObjects = root.getElementsByTagName("valueobject");
            for (int index = 0; index < valueObjects.getLength(); index++) {
                final Element valueObject = (Element) valueObjects.item(index);
                // source comes from the root element, so all entries from one file share it; a
                // missing attribute gives "" from getAttribute.
                xml.append("  <valueobject source=\"" + escape(root.getAttribute("source")) + "\" namespace=\""
                        + escape(valueObject.getAttribute("namespace")) + "\" name=\""
                        + escape(valueObject.getAttribute("name")) + "\" description=\""
                        + escape(valueObject.getAttribute("description")) + "\"/>\n");
            }
        }
        xml.append("</doclisting>\n");
        Files.writeString(new File(targetDirectory, "valueobjectdotnet.xml").toPath(), xml);
    }

    /** XMLの属性値として書けるようにエスケープします。 */
    private static String escape(final String value) {
        // & is replaced first so the & of the other replacements is not escaped twice; e.g. 注文 &
        // "明細" becomes 注文 &amp; &quot;明細&quot;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
