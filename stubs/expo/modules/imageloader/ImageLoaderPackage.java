// Stand-in for Expo's expo.modules.imageloader.ImageLoaderPackage: only a unimodules Package marker here.
package expo.modules.imageloader;

import org.unimodules.core.interfaces.Package;

public class ImageLoaderPackage implements Package {
}
