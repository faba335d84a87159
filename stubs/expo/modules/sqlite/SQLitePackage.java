// Stand-in for Expo's expo.modules.sqlite.SQLitePackage: only a unimodules Package marker here.
package expo.modules.sqlite;

import org.unimodules.core.interfaces.Package;

public class SQLitePackage implements Package {
}
