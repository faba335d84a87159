// Stand-in for Expo's expo.modules.constants.ConstantsPackage: only a unimodules Package marker here.
package expo.modules.constants;

import org.unimodules.core.interfaces.Package;

public class ConstantsPackage implements Package {
}
