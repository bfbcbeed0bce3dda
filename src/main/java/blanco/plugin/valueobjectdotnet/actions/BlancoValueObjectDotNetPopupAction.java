/*
 * Popup action for a settings file. The workbench reports the active part and the selection
 * through setActivePart and selectionChanged, and both must have been set before run. run loads
 * the file as Java properties and passes metadir and nameAdjust to
 * BlancoValueObjectDotNetGenerateAction, using the shell of the active part. Any exception is
 * logged through the plugin.
 */
package blanco.plugin.valueobjectdotnet.actions;

import blanco.plugin.valueobjectdotnet.BlancoValueObjectDotNetPlugin;

import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * 設定ファイルのポップアップメニューからソースコード生成を呼び出します。
 */
public class BlancoValueObjectDotNetPopupAction implements IObjectActionDelegate {
    /** アクティブなパート。 */
    private IWorkbenchPart fPart;

    /** 選択された設定ファイル。 */
    private IFile fFile;

    public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
        fPart = targetPart;
    }

    public void selectionChanged(final IAction action, final ISelection selection) {
        // A selection that is empty or not a file leaves fFile unchanged, so run uses the last
        // file that was selected.
        if (selection instanceof IStructuredSelection structured && structured.getFirstElement() instanceof IFile file) {
            fFile = file;
        }
    }

    /**
     * 設定ファイルを読み込み、ソースコード生成のアクションを実行します。
     *
     * @param action アクション。
     */
    public void run(final IAction action) {
        final Properties properties = new Properties();
        // try-with-resources closes the content stream even when loading or generation throws.
        try (InputStream input = fFile.getContents()) {
            properties.load(input);
            // parseBoolean returns true only for "true" ignoring case, so a value such as "yes"
            // turns name adjustment off.
            new BlancoValueObjectDotNetGenerateAction().process(fFile, fPart.getSite().getShell(),
                    new NullProgressMonitor(), properties.getProperty("metadir", "meta/valueobjectdotnet"),
                    Boolean.parseBoolean(properties.getProperty("nameAdjust", "true")));
        } catch (final Exception ex) {
            BlancoValueObjectDotNetPlugin.log(ex);
        }
    }
}
