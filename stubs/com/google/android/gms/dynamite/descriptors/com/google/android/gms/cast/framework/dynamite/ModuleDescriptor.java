// Stand-in for a part of Google Play services (a host program, not rebuilt): the local module
// descriptor that DynamiteModule looks for in the app when Play services has no Cast framework
// module, so that it loads CastDynamiteModuleImpl (stubs/.../cast/framework/internal) from the app.
package com.google.android.gms.dynamite.descriptors.com.google.android.gms.cast.framework.dynamite;

public class ModuleDescriptor {
    public static final String MODULE_ID = "com.google.android.gms.cast.framework.dynamite";
    public static final int MODULE_VERSION = 1;
}
