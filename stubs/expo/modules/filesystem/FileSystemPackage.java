// Stand-in for Expo's expo.modules.filesystem.FileSystemPackage: only a unimodules Package marker here.
package expo.modules.filesystem;

import org.unimodules.core.interfaces.Package;

public class FileSystemPackage implements Package {
}
