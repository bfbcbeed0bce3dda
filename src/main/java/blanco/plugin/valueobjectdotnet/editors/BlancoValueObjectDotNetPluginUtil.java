package blanco.plugin.valueobjectdotnet.editors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * プロジェクト内のフォルダを扱うユーティリティ。path はプロジェクトからの相対パスです。
 */
public class BlancoValueObjectDotNetPluginUtil {
    /**
     * フォルダがあれば削除します。
     *
     * @param ifile   プロジェクト内のファイル。
     * @param monitor モニター。
     * @param path    フォルダ。
     * @throws CoreException 例外発生。
     */
    public static void deleteFolder(final IFile ifile, final IProgressMonitor monitor, final String path)
            throws CoreException {
        final IFolder folder = findFolder(ifile, monitor, path);
        if (folder.exists()) {
            // force=true deletes the folder even when the workspace is out of sync with the disk.
            folder.delete(true, monitor);
        }
    }

    /**
     * フォルダを親フォルダも含めて作成します。
     *
     * @param ifile   プロジェクト内のファイル。
     * @param monitor モニター。
     * @param path    フォルダ。
     * @throws CoreException 例外発生。
     */
    public static void createFolder(final IFile ifile, final IProgressMonitor monitor, final String path)
            throws CoreException {
        final IFolder folder = findFolder(ifile, monitor, path);
        if (folder.exists() == false) {
            // IFolder.create fails when the parent is missing, so parents are created first. For
            // "a/b/c" the order is "a", then "a/b", then "a/b/c".
            final int slash = path.lastIndexOf('/');
            // A leading "/" (slash == 0) stops the recursion instead of recursing on an empty
            // path.
            if (slash > 0) {
                createFolder(ifile, monitor, path.substring(0, slash));
            }
            folder.create(true, true, monitor);
        }
    }

    /**
     * プロジェクトのフォルダを返します。
     *
     * @param ifile   プロジェクト内のファイル。
     * @param monitor モニター。
     * @param path    フォルダ。
     * @return フォルダ。
     * @throws CoreException 例外発生。
     */
    public static IFolder findFolder(final IFile ifile, final IProgressMonitor monitor, final String path)
            throws CoreException {
        // The path is relative to the project, not to the folder holding ifile. The monitor is not
        // used here.
        return ifile.getProject().getFolder(path);
    }
}
