/*
 * End-to-end test of the generation action on Mockito mocks of an Eclipse project, backed by a
 * temporary folder. The project and folder mocks map each getFolder call to a real subdirectory,
 * so the action writes real files that the test reads back. Two copies of one sample workbook are
 * placed in meta as B.xls and A.xls. The test then checks the intermediate XML for A, one
 * generated C# class and the combined listing.
 */
package blanco.plugin.valueobjectdotnet.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ソースコード生成全体のテスト。ワークスペースは一時フォルダ上のモックで代用します。
 */
public class BlancoValueObjectDotNetGenerateActionTest {
    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    /**
     * exists and create act on the real directory when called, so a folder created earlier in the
     * run counts as existing; getFolder returns a new mock for the subdirectory each time.
     */
    private IFolder folder(final File directory) throws Exception {
        final IFolder folder = mock(IFolder.class);
        when(folder.exists()).thenAnswer(invocation -> directory.isDirectory());
        when(folder.getLocation()).thenReturn(IPath.fromFile(directory));
        doAnswer(invocation -> directory.mkdir()).when(folder).create(anyBoolean(), anyBoolean(), any());
        when(folder.getFolder(anyString())).thenAnswer(invocation -> folder(new File(directory, invocation.getArgument(0))));
        // members reports every file as an IFile with extension xml, whatever its real name.
        when(folder.members()).thenAnswer(invocation -> Arrays.stream(directory.listFiles()).map(file -> {
            final IFile member = mock(IFile.class);
            when(member.getFileExtension()).thenReturn("xml");
            when(member.getLocation()).thenReturn(IPath.fromFile(file));
            return member;
        }).toArray(IResource[]::new));
        return folder;
    }

    @Test
    public void testGenerate() throws Exception {
        final File root = fTemp.getRoot();
        final IProject project = mock(IProject.class);
        when(project.getFolder(anyString())).thenAnswer(invocation -> folder(new File(root, invocation.getArgument(0))));
        final IFile ifile = mock(IFile.class);
        when(ifile.getProject()).thenReturn(project);
        final Path meta = fTemp.newFolder("meta").toPath();
        // B is copied before A so that the order seen in the results comes from sorting, not from
        // creation order.
        Files.copy(Path.of("src/test/resources/Sample.xls"), meta.resolve("B.xls"));
        Files.copy(Path.of("src/test/resources/Sample.xls"), meta.resolve("A.xls"));

        // The meta directory is "meta" and name adjustment is on.
        new BlancoValueObjectDotNetGenerateAction().processInternal(ifile, new NullProgressMonitor(), "meta", true,
                new NullProgressMonitor());

        // 表紙は読み飛ばし、数値の 0 は 0、フィールドは空行の手前まで。
        assertEquals("<valueobjects source=\"A.xls\">\n"
                + "  <valueobject name=\"Customer\" namespace=\"Sample.Data\" description=\"顧客\">\n"
                + "    <field name=\"customer_id\" type=\"int\" default=\"0\" description=\"顧客ID\"/>\n"
                + "    <field name=\"CUSTOMER_NAME\" type=\"string\" default=\"\" description=\"顧客名\"/>\n"
                + "  </valueobject>\n"
                + "  <valueobject name=\"Order\" namespace=\"\" description=\"注文 &amp; &quot;明細&quot;\">\n"
                + "    <field name=\"order_no\" type=\"string\" default=\"&quot;A-1&quot;\" description=\"注文番号\"/>\n"
                + "  </valueobject>\n"
                + "</valueobjects>\n", Files.readString(root.toPath().resolve("tmp/valueobjectdotnet/A.xml")));
        // CUSTOMER_NAME becomes CustomerName through name adjustment, and eight spaces appear
        // because the class sits inside namespace Sample.Data.
        assertTrue(Files.readString(root.toPath().resolve("blanco.cs/main/Sample/Data/Customer.cs"))
                .contains("        private string fCustomerName;\n"));
        final String listing = Files.readString(root.toPath().resolve("tmp/doclisting/valueobjectdotnet.xml"));
        // The pattern requires exactly two A.xls entries, then B's Customer, then a line ending in
        // Order's description escaped as in the intermediate XML. It thus checks book order, sheet
        // order and escaping after the parse; listing is the failure message.
        assertTrue(listing, listing.matches("<doclisting>\n(  <valueobject source=\"A.xls\" .*\n){2}"
                + "  <valueobject source=\"B.xls\" namespace=\"Sample.Data\" name=\"Customer\" description=\"顧客\"/>\n.*&amp; &quot;明細&quot;\"/>\n</doclisting>\n"));
    }
}
