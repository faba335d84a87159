// Stand-in for Expo's expo.modules.updates.UpdatesPackage: only a unimodules Package marker here.
package expo.modules.updates;

import org.unimodules.core.interfaces.Package;

public class UpdatesPackage implements Package {
}
