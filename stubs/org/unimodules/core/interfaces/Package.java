// Stand-in for unimodules' org.unimodules.core.interfaces.Package: an empty marker interface here.
package org.unimodules.core.interfaces;

public interface Package {
}
