// Stand-in for Expo's expo.modules.font.FontLoaderPackage: only a unimodules Package marker here.
package expo.modules.font;

import org.unimodules.core.interfaces.Package;

public class FontLoaderPackage implements Package {
}
