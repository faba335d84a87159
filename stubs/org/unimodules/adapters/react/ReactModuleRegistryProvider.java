// Stand-in for unimodules' org.unimodules.adapters.react.ReactModuleRegistryProvider: only the
// constructor this project calls.
package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;

import java.util.List;

public class ReactModuleRegistryProvider {

    private final List<Package> mPackages;

    public ReactModuleRegistryProvider(List<Package> initialPackages) {
        mPackages = initialPackages;
    }
}
