// Stand-in for Expo's expo.modules.permissions.PermissionsPackage: only a unimodules Package marker here.
package expo.modules.permissions;

import org.unimodules.core.interfaces.Package;

public class PermissionsPackage implements Package {
}
