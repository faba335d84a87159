// Stand-in for Expo's expo.modules.errorrecovery.ErrorRecoveryPackage: only a unimodules Package marker here.
package expo.modules.errorrecovery;

import org.unimodules.core.interfaces.Package;

public class ErrorRecoveryPackage implements Package {
}
