// Stand-in for Expo's expo.modules.keepawake.KeepAwakePackage: only a unimodules Package marker here.
package expo.modules.keepawake;

import org.unimodules.core.interfaces.Package;

public class KeepAwakePackage implements Package {
}
