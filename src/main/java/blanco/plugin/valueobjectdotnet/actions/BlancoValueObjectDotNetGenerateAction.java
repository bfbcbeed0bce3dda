/*
 * Runs the value object (.net) code generation as an Eclipse workbench job. process checks that
 * the meta directory exists in the project, then wraps processInternal in a runnable that the
 * progress service runs under a busy cursor, and turns any failure into a plugin log entry plus a
 * warning dialog. processInternal resets tmp/valueobjectdotnet, converts the meta folder into
 * intermediate XML there, generates sources from each .xml into blanco.cs, combines the same XML
 * into tmp/doclisting, and refreshes the output folder. Cancellation is checked between stages and
 * just returns, keeping whatever earlier stages already wrote.
 */
package blanco.plugin.valueobjectdotnet.actions;

import blanco.doclisting.BlancoDocListingXml2CombinedXmlValueObject;
import blanco.plugin.valueobjectdotnet.BlancoValueObjectDotNetPlugin;
import blanco.plugin.valueobjectdotnet.editors.BlancoValueObjectDotNetPluginUtil;
import blanco.valueobject.BlancoValueObjectDotNetMeta2Xml;
import blanco.valueobject.BlancoValueObjectDotNetXml2CsClass;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.xml.transform.TransformerException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * バリューオブジェクト(.net)のソースコード生成のためのアクション。
 */
public class BlancoValueObjectDotNetGenerateAction {
    /**
     * アクションクラスのコンストラクタ。
     */
    public BlancoValueObjectDotNetGenerateAction() {
    }

    /**
     * メタファイルを処理し、ValueObjectなどのソースコードを生成します。
     *
     * <p>
     * このメソッドをクライアントから呼び出すときに、ValueObjectのソースコードジェネレータを
     * 組み込んだ形となります。
     * </p>
     *
     * <p>
     * 例外などの事前チェックおよび Eclipse のアクションとの連携を担当します。
     * </p>
     *
     * @param ifile      処理対象とするファイル。
     * @param shell      このアクションクラスを呼び出すときに利用しているワークベンチウィンドウのシェル情報。
     * @param monitor    Eclipse 用のモニター情報。
     * @param metaDir    metaディレクトリの指定。
     * @param isNameAdjust 名前調整するか。
     * @throws InvocationTargetException 例外発生。
     * @throws InterruptedException      割り込み中断例外発生。
     */
    public final void process(
            final IFile ifile,
            final Shell shell,
            final IProgressMonitor monitor,
            final String metaDir,
            final boolean isNameAdjust) throws InvocationTargetException, InterruptedException {
        // metaDir is resolved against the project that holds ifile, not against ifile's own
        // folder; if it is missing, nothing is scheduled and no temp folder is touched.
        if (ifile.getProject().getFolder(metaDir).exists() == false) {
            MessageDialog.openWarning(shell, "ソースコード生成", "メタディレクトリ (" + metaDir + ") が存在しません。処理を中断します。");
            return;
        }

        // マルチスレッド対応。
        final IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(final IProgressMonitor monitorRun) throws InvocationTargetException, InterruptedException {
                try {
                    // Both monitors are passed on: monitorRun carries progress text and
                    // cancellation, while the caller's monitor is handed to the workspace resource
                    // operations.
                    processInternal(ifile, monitor, metaDir, isNameAdjust, monitorRun);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    // Wrapping checked and unchecked exceptions, and Errors below, in
                    // InvocationTargetException lets the caller report every failure in one catch
                    // and read the root cause through getCause.
                    throw new InvocationTargetException(ex, ex.toString());
                } catch (final Error er) {
                    er.printStackTrace();
                    throw new InvocationTargetException(er, er.toString());
                } finally {
                    // Runs on success, on cancellation and on failure alike, closing the task
                    // begun in processInternal.
                    monitorRun.done();
                }
            }
        };

        try {
            // busyCursorWhile blocks until the runnable ends, so the dialogs below appear only
            // after generation has finished or failed.
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(runnable);
        } catch (InvocationTargetException ex) {
            BlancoValueObjectDotNetPlugin.log(ex);
            // getCause here is the exception or Error wrapped inside the runnable, so the dialog
            // shows the real failure, such as a per-file message built in processInternal.
            MessageDialog.openWarning(shell, "ソースコード生成", "例外が発生しました。処理を中断します。\n" + ex.getCause().toString());
            ex.printStackTrace();
        } catch (InterruptedException ex) {
            BlancoValueObjectDotNetPlugin.log(ex);
            MessageDialog.openWarning(shell, "ソースコード生成", "割り込み中断例外が発生しました。処理を中断します。\n" + ex.toString());
            ex.printStackTrace();
        } catch (Exception ex) {
            BlancoValueObjectDotNetPlugin.log(ex);
            MessageDialog.openWarning(shell, "ソースコード生成", "予期せぬ例外が発生しました。処理を中断します。\n" + ex.toString());
            ex.printStackTrace();
        } catch (Error er) {
            BlancoValueObjectDotNetPlugin.log(er);
            MessageDialog.openWarning(shell, "ソースコード生成", "予期せぬエラーが発生しました。処理を中断します。\n" + er.toString());
            er.printStackTrace();
        }
    }

    /**
     * 処理の実体。
     *
     * @param ifile        処理対象ファイル。
     * @param monitor      モニター情報。
     * @param metaDir      メタディレクトリ。
     * @param isNameAdjust 名前調整するか。
     * @param monitorRun   モニター情報。
     * @throws CoreException         例外発生。
     * @throws IOException           例外発生。
     * @throws TransformerException  例外発生。
     */
    protected void processInternal(
            final IFile ifile,
            final IProgressMonitor monitor,
            final String metaDir,
            final boolean isNameAdjust,
            final IProgressMonitor monitorRun) throws CoreException, IOException, TransformerException {
        // The total is 10 units but only five stages call worked(1), so the bar stops about
        // halfway before done is called.
        monitorRun.beginTask("blancoValueObjectDotNetソースコード生成", 10);

        if (monitorRun.isCanceled()) {
            return;
        }
        // メタファイルから得たxmlをいったん tmpフォルダに出力します。
        monitorRun.subTask("ディレクトリ: テンポラリフォルダの調整。");
        // Deleting and recreating the folder keeps XML left over from an earlier run out of the
        // generation loop and the document listing step.
        BlancoValueObjectDotNetPluginUtil.deleteFolder(ifile, monitor, "tmp/valueobjectdotnet");
        BlancoValueObjectDotNetPluginUtil.createFolder(ifile, monitor, "tmp/valueobjectdotnet");

        // 中間xmlの出力先となるテンポラリフォルダ。
        final IFolder tempFolder = BlancoValueObjectDotNetPluginUtil.findFolder(ifile, monitor, "tmp/valueobjectdotnet");

        // ドキュメント一覧用の中間ファイルの出力先。
        final File blancoTempDirectoryDocListing = ifile.getProject().getFolder("tmp/doclisting").getLocation()
                .toFile();
        // Created through java.io, so the workspace is not told about this folder or what is later
        // written into it.
        blancoTempDirectoryDocListing.mkdirs();

        if (monitorRun.isCanceled()) {
            return;
        }

        // ディレクトリで指定されたExcelファイルを読み込み、一時フォルダにxmlファイルとして生成。
        monitorRun.subTask("バリューオブジェクト定義書(.net) (*.xls)を処理します");
        monitorRun.worked(1);

        final IFolder objectFolder = BlancoValueObjectDotNetPluginUtil.findFolder(ifile, monitor, metaDir);
        objectFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
        new BlancoValueObjectDotNetMeta2Xml() {
            // Returning false is how the converter is told to stop when the user cancels; the text
            // shows position, for example (3/7) for the third of seven files.
            protected boolean progress(final int progressCurrent, final int progressTotal, final String progressItem) {
                if (monitorRun.isCanceled()) {
                    return false;
                }

                monitorRun.subTask("メタファイル処理: ファイル[" + progressItem + "]を処理します ("
                        + progressCurrent + "/" + progressTotal + ")");
                return true;
            }
        }.processDirectory(objectFolder.getLocation().toFile(), tempFolder.getLocation().toFile().getAbsolutePath());

        if (monitorRun.isCanceled()) {
            return;
        }

        // The following refresh is needed because the converter wrote through java.io, and
        // members() reads only what the workspace already knows.
        monitorRun.subTask("フォルダ更新: tmpフォルダ");
        monitorRun.worked(1);

        // フォルダのリフレッシュ
        tempFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);

        // tmpフォルダ内のxmlからソースコードを生成します。
        monitorRun.subTask("フォルダ作成: blanco.csフォルダ");

        // 成果物フォルダの作成。(blanco.cs)
        final IFolder folderTargetDirectory = ifile.getProject().getFolder("blanco.cs");
        // create(true, true, ...) forces creation even if the file system is out of sync and makes
        // the folder local.
        if (folderTargetDirectory.exists() == false) {
            folderTargetDirectory.create(true, true, monitor);
        }

        monitorRun.subTask("フォルダ作成: blanco.cs/mainフォルダ");

        // blanco.cs/main is only ensured here; the generator itself receives blanco.cs as its
        // target directory.
        final IFolder folderTargetDirectoryWithMain = folderTargetDirectory.getFolder("main");
        if (folderTargetDirectoryWithMain.exists() == false) {
            folderTargetDirectoryWithMain.create(true, true, monitor);
        }
        final File blancoTargetDirectory = folderTargetDirectory.getLocation().toFile();

        monitorRun.subTask("Javaソースコード作成");
        monitorRun.worked(1);

        // 該当ディレクトリにすべてのファイルを取得。順に処理してゆく。
        final IResource[] resources = tempFolder.members();
        // index counts every member, skipped folders and non-XML files included, so the shown
        // count can jump, for example from (1/4) to (3/4).
        for (int index = 0; index < resources.length; index++) {
            if (monitorRun.isCanceled()) {
                return;
            }
            if (!(resources[index] instanceof IFile)) {
                continue;
            }
            final IFile fileLook = (IFile) resources[index];
            if (!fileLook.getFileExtension().equals("xml")) {
                // .xmlファイルのみ許可する。
                continue;
            }
            monitorRun.subTask("Javaソースコード作成: ファイル["
                    + fileLook.getName() + "]を処理します ("
                    + (index + 1) + "/" + resources.length
                    + ")");

            try {
                // A new generator for each file, with the name-adjust flag set before process is
                // called.
                final BlancoValueObjectDotNetXml2CsClass xml2CsClass = new BlancoValueObjectDotNetXml2CsClass();
                xml2CsClass.setNameAdjust(isNameAdjust);
                xml2CsClass.process(fileLook.getLocation().toFile(), blancoTargetDirectory);
            } catch (IllegalArgumentException ex) {
                // The rethrown exception adds the file name and travels up through run, stopping
                // the loop; files generated before it stay on disk.
                throw new IllegalArgumentException("ファイル["
                        + fileLook.getName()
                        + "]の処理中にエラーが発生しました。処理を中断します。\n\n" + ex.toString());
            }
        }

        if (monitorRun.isCanceled()) {
            return;
        }

        monitorRun.subTask("ドキュメント一覧のための中間ファイルを作成。");
        monitorRun.worked(1);

        // tmp/valueobjectdotnet の内容から、ドキュメント一覧用の中間ファイルを作成。
        final BlancoDocListingXml2CombinedXmlValueObject doclistingCombine =
                new BlancoDocListingXml2CombinedXmlValueObject();
        // Reads the same temp folder the generator consumed and writes the combined XML for the
        // document listing into tmp/doclisting.
        doclistingCombine.process(tempFolder.getLocation().toFile(), blancoTempDirectoryDocListing);

        //-------------------------------
        // ソースコード生成終了。
        //-------------------------------

        monitorRun.subTask("フォルダ更新: blanco.csフォルダを更新");
        monitorRun.worked(1);

        // A cancel this late skips only the refresh; all sources and listing files have already
        // been written.
        if (monitorRun.isCanceled()) {
            return;
        }

        // 成果物フォルダに対してリフレッシュをかける。
        folderTargetDirectory.refreshLocal(IResource.DEPTH_INFINITE, monitor);
    }
}
