// Stand-in for Expo's expo.modules.webbrowser.WebBrowserPackage: only a unimodules Package marker here.
package expo.modules.webbrowser;

import org.unimodules.core.interfaces.Package;

public class WebBrowserPackage implements Package {
}
