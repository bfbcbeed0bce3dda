package blanco.plugin.valueobjectdotnet;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class BlancoValueObjectDotNetPlugin extends AbstractUIPlugin {
    //The shared instance.
    private static BlancoValueObjectDotNetPlugin plugin;

    /**
     * コンストラクタ。
     */
    public BlancoValueObjectDotNetPlugin() {
        super();
        // The constructor publishes this instance as the shared one. getDefault returns it until
        // stop clears it.
        plugin = this;
    }

    /**
     * (非 Javadoc)
     *
     * @param context プラグインのコンテキスト。
     * @throws Exception 例外発生時。
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(final BundleContext context) throws Exception {
        super.start(context);
    }

    /*
     * (非 Javadoc)
     *
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(final BundleContext context) throws Exception {
        super.stop(context);
        // After stop, getDefault returns null. log and getPluginRoot dereference it, so they must
        // not run once the bundle has stopped.
        plugin = null;
    }

    /**
     * プラグインのインスタンスを返します。
     *
     * @return プラグインのインスタンス。
     */
    public static BlancoValueObjectDotNetPlugin getDefault() {
        return plugin;
    }

    /**
     * @param path プラグイン内への相対パス。
     * @return イメージディスクリプタ。
     */
    public static ImageDescriptor getImageDescriptor(final String path) {
        return AbstractUIPlugin.imageDescriptorFromPlugin("blanco.plugin.valueobjectdotnet", path);
    }

    /**
     * ログを出力します。
     *
     * @param ex 例外実体。
     */
    public static void log(final Throwable ex) {
        // Every throwable is logged as a WARNING under the plugin id, with code -1 and its
        // toString as the message.
        getDefault().getLog().log(new Status(Status.WARNING, "blanco.plugin.valueobjectdotnet", -1, ex.toString(), ex));
    }

    /**
     * プラグインのルートパスを取得します。
     *
     * @return プラグインのルートパス。
     * @throws IOException IO例外。
     */
    public static URL getPluginRoot() throws IOException {
        final URL relativeURL = getDefault().getBundle().getEntry("/");
        // getEntry gives a bundle-internal URL. This converts it to a local file-system URL so
        // callers can open files under the plugin root directly.
        return Platform.asLocalURL(relativeURL);
    }
}
