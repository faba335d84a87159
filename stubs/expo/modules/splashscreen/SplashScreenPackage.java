// Stand-in for Expo's expo.modules.splashscreen.SplashScreenPackage: only a unimodules Package marker here.
package expo.modules.splashscreen;

import org.unimodules.core.interfaces.Package;

public class SplashScreenPackage implements Package {
}
