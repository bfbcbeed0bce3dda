/*
 * Reads an intermediate XML file and writes one C# source file per valueobject element to
 * main/<namespace with dots as slashes>/<name>.cs. Each field becomes a private backing field
 * named f plus the property name, with an optional initializer, and a public get/set property.
 * Both are preceded by a summary comment taken from the description. setNameAdjust must be called
 * before process; if it is not, names are adjusted. A missing class name, field name or type
 * throws IllegalArgumentException, and classes handled earlier have already been written.
 */
package blanco.valueobject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 中間XMLからバリューオブジェクトのC#ソースコードを生成します。
 */
public class BlancoValueObjectDotNetXml2CsClass {
    /** フィールド名を調整するか。 */
    private boolean fNameAdjust = true;

    /**
     * @param isNameAdjust フィールド名を調整するか。
     */
    public void setNameAdjust(final boolean isNameAdjust) {
        fNameAdjust = isNameAdjust;
    }

    /**
     * 中間XMLの各バリューオブジェクトを main/名前空間/クラス名.cs に出力します。
     *
     * @param sourceXml       中間XML。
     * @param targetDirectory 出力先 (blanco.cs)。
     * @throws IOException          例外発生。
     * @throws TransformerException 例外発生。
     */
    public void process(final File sourceXml, final File targetDirectory) throws IOException, TransformerException {
        final DOMResult result = new DOMResult();
        // The identity transform is used only to parse the file into a Document.
        TransformerFactory.newInstance().newTransformer().transform(new StreamSource(sourceXml), result);
        final NodeList valueObjects = ((Document) result.getNode()).getElementsByTagName("valueobject");
        for (int index = 0; index < valueObjects.getLength(); index++) {
            final Element valueObject = (Element) valueObjects.item(index);
            final String className = valueObject.getAttribute("name");
            if (className.length() == 0) {
                throw new IllegalArgumentException("クラス名が指定されていません。");
            }
            final StringBuilder members = new StringBuilder();
            final NodeList fields = valueObject.getElementsByTagName("field");
            for (int fieldIndex = 0; fieldIndex < fields.getLength(); fieldIndex++) {
                final Element field = (Element) fields.item(fieldIndex);
                final String fieldName = field.getAttribute("name");
                final String type = field.getAttribute("type");
                if (fieldName.length() == 0) {
                    throw new IllegalArgumentException("クラス[" + className + "]のフィールド名が指定されていません。");
                }
                if (type.length() == 0) {
                    throw new IllegalArgumentException("クラス[" + className + "]のフィールド[" + fieldName + "]に型が指定されていません。");
                }
                // With adjustment on, customer_id gives CustomerId, so the backing field is
                // fCustomerId.
                final String propertyName = fNameAdjust ? adjustName(fieldName) : fieldName;
                // default is copied as a C# expression, so "A-1" in the XML becomes = "A-1"; an
                // empty default gives no initializer.
                final String defaultValue = field.getAttribute("default");
                final String summary = summary(field.getAttribute("description"));
                // A blank line separates the members of consecutive fields but does not come
                // before the first one.
                members.append(fieldIndex > 0 ? "\n" : "").append(summary).append("private " + type + " f" + propertyName
                        + (defaultValue.length() == 0 ? "" : " = " + defaultValue) + ";\n\n").append(summary)
                        .append("public " + type + " " + propertyName + "\n{\n    get { return f" + propertyName
                                + "; }\n    set { f" + propertyName + " = value; }\n}\n");
            }
            // The lookahead (?=.) needs a character, so only non-empty lines get four spaces and
            // the blank separator lines stay empty.
            String source = summary(valueObject.getAttribute("description")) + "public class " + className + "\n{\n"
                    + members.toString().replaceAll("(?m)^(?=.)", "    ") + "}\n";
            // 名前空間があれば、クラス全体を字下げして名前空間のブロックに入れます。
            final String namespace = valueObject.getAttribute("namespace");
            if (namespace.length() > 0) {
                // This second pass gives class members eight spaces in total.
                source = "namespace " + namespace + "\n{\n" + source.replaceAll("(?m)^(?=.)", "    ") + "}\n";
            }
            // An empty namespace gives main/, so class A is written to main/A.cs.
            final File directory = new File(targetDirectory, "main/" + namespace.replace('.', '/'));
            // mkdirs also creates missing parent folders; a folder that already exists causes no
            // error.
            directory.mkdirs();
            Files.writeString(new File(directory, className + ".cs").toPath(), source);
        }
    }

    /** summary コメントを返します。 */
    private static String summary(final String description) {
        return "/// <summary>\n/// " + description + "\n/// </summary>\n";
    }

    /** _ で区切った各部分を、先頭だけ大文字 (全て大文字なら残りを小文字) にしてつなげます。 */
    private static String adjustName(final String fieldName) {
        final StringBuilder name = new StringBuilder();
        // Empty parts, as from __ or a leading _, are skipped, so _a__b gives AB.
        for (final String part : fieldName.split("_")) {
            if (part.length() > 0) {
                final String rest = part.substring(1);
                name.append(Character.toUpperCase(part.charAt(0)))
                        .append(part.equals(part.toUpperCase()) ? rest.toLowerCase() : rest);
            }
        }
        return name.toString();
    }
}
