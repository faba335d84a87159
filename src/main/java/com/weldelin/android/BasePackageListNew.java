/*
 * Supplies the Expo unimodule packages the app registers by overriding
 * BasePackageList.getPackageList with a fixed list of twelve packages, covering constants, error
 * recovery, files, fonts, images, keep-awake, gradients, location, permissions, SQLite, updates
 * and the web browser.
 */
package com.weldelin.android;

import com.weldelin.android.generated.BasePackageList;

import expo.modules.constants.ConstantsPackage;
import expo.modules.errorrecovery.ErrorRecoveryPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.font.FontLoaderPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.keepawake.KeepAwakePackage;
import expo.modules.lineargradient.LinearGradientPackage;
import expo.modules.location.LocationPackage;
import expo.modules.permissions.PermissionsPackage;
import expo.modules.sqlite.SQLitePackage;
import expo.modules.updates.UpdatesPackage;
import expo.modules.webbrowser.WebBrowserPackage;

import org.unimodules.core.interfaces.Package;

import java.util.Arrays;
import java.util.List;

public class BasePackageListNew extends BasePackageList {
    public BasePackageListNew() {
    }


    /**
     * A list of Expo modules to use in the app.
     */
    @Override
    public List<Package> getPackageList() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries. Each
        // call creates new instances of every package.
        return Arrays.<Package>asList(new ConstantsPackage(),new ErrorRecoveryPackage(),new FileSystemPackage(),new FontLoaderPackage(),new ImageLoaderPackage(),new KeepAwakePackage(),new LinearGradientPackage(),new LocationPackage(),new PermissionsPackage(),new SQLitePackage(),new UpdatesPackage(),new WebBrowserPackage());
    }
}
