/*
 * Wraps one of four call targets behind a single Callable, with kind choosing the work call() does
 * on the stored target. The constructor takes the target first and kind second. The target's
 * runtime type must match the branch that kind selects, or the cast in call() throws
 * ClassCastException.
 */
package app.callbacks;

import checks.Intrinsics;

import com.welredor.android.engine.model.LookalikeData;
import com.welredor.android.internal.Sdk;
import com.welredor.android.lookalike.LookalikeDataProviderImpl;

import functions.SourceFunction;

import java.util.concurrent.Callable;

import sources.SourceResult;

public final class DispatchCallable implements Callable {

    public final int kind;
    public final Object target;

    public DispatchCallable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object call() {
        // Any kind other than 0, 1 or 2 falls to the default branch, which treats the target as a
        // LookalikeDataProviderImpl.
        switch (this.kind) {
            case 0:
                ConfigurationLoader loader = (ConfigurationLoader) this.target;
                Intrinsics.checkNotNullParameter(loader, "this$0");
                return loader.configurationApi.getConfiguration(loader.configurationKey);
            case 1:
                SourceFunction source = (SourceFunction) this.target;
                Intrinsics.checkNotNullParameter(source, "$source");
                return (SourceResult) source.invoke();
            case 2:
                return Sdk.a((Sdk) this.target);
            default:
                LookalikeDataProviderImpl lookalikeDataProviderImpl = (LookalikeDataProviderImpl) this.target;
                LookalikeDataProviderImpl.a_2 companion = LookalikeDataProviderImpl.Companion;
                Intrinsics.checkNotNullParameter(lookalikeDataProviderImpl, "this$0");
                LookalikeData lookalikeData = lookalikeDataProviderImpl.d.get();
                // Returns g in place of a null read from d.
                return lookalikeData == null ? LookalikeDataProviderImpl.g : lookalikeData;
        }
    }
}
