// Stand-in for Expo's expo.modules.lineargradient.LinearGradientPackage: only a unimodules Package marker here.
package expo.modules.lineargradient;

import org.unimodules.core.interfaces.Package;

public class LinearGradientPackage implements Package {
}
