// Stand-in for Expo's expo.modules.location.LocationPackage: only a unimodules Package marker here.
package expo.modules.location;

import org.unimodules.core.interfaces.Package;

public class LocationPackage implements Package {
}
