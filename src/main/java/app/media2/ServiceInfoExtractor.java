/*
 * Function that maps a ResolveInfo to its serviceInfo, which is null when the match was not a
 * service.
 */
package app.media2;

import android.content.pm.ResolveInfo;

import java.util.function.Function;

public final class ServiceInfoExtractor implements Function {

    public static final ServiceInfoExtractor INSTANCE = new ServiceInfoExtractor();

    @Override
    public final Object apply(Object arg) {
        return ((ResolveInfo) arg).serviceInfo;
    }
}
