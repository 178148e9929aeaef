/*
 * Stand-in for Permission of com.tbruyelle.rxpermissions2 (RxPermissions 0.x): one permission and
 * whether it is granted.
 */
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    /**
     * RxPermissions' Permission also carries shouldShowRequestPermissionRationale; this stub has
     * no such field.
     */
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
