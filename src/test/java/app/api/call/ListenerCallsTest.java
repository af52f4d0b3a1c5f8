/*
 * Robolectric tests drive FeatureRegisterCall and ListenerRemovalCall against one ClientSession,
 * using a registration whose remote register and unregister steps are stubbed. A shared list
 * records each stub call, so the tests can check both the session's registration map and how many
 * calls actually went remote. One test registers, removes, and then removes again by the same key.
 * The other checks how a plain RemoteException and a DeadObjectException from registration are
 * handled.
 */
package app.api.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenerCallsTest {

    private final com.google.android.gms.common.api.a_2.b_2 client = new com.google.android.gms.common.api.a_2.b_2() {};
    private final ClientSession<Object> session = new ClientSession<>(client);
    /**
     * The stubs fill this in call order; it is fresh for each test because JUnit creates a new
     * instance for every test method.
     */
    private final List<String> remote = new ArrayList<>();

    /**
     * The register stub either throws the given failure before recording anything, or records the
     * call and completes its task; the unregister stub always records the call and completes with
     * TRUE.
     */
    private ListenerRegistration registration(ListenerHolder<Object> holder, final RemoteException failure) {
        ListenerRegistration.Register register = new ListenerRegistration.Register(holder, new Feature[0], true) {
            @Override
            public void registerListener(com.google.android.gms.common.api.a_2.b_2 c, TaskCompletionSource<Void> source)
                    throws RemoteException {
                if (failure != null) throw failure;
                remote.add("register");
                source.setResult(null);
            }
        };
        ListenerRegistration.Unregister unregister = new ListenerRegistration.Unregister() {
            @Override
            public void unregisterListener(com.google.android.gms.common.api.a_2.b_2 c, TaskCompletionSource<Boolean> source) {
                remote.add("unregister");
                source.setResult(Boolean.TRUE);
            }
        };
        return new ListenerRegistration(register, unregister);
    }

    @Test
    public void registeredListenerIsRemovedOnceByItsKey() throws Exception {
        ListenerHolder<Object> holder = new ListenerHolder<>(Runnable::run, new Object(), "location");
        Station.ListenerKey<Object> key = holder.getListenerKey();
        TaskCompletionSource<Void> added = new TaskCompletionSource<>();
        new FeatureRegisterCall(registration(holder, null), added).execute(session);
        assertTrue(added.getTask().isSuccessful());
        assertTrue(session.getListenerRegistrations().containsKey(key));

        TaskCompletionSource<Boolean> removed = new TaskCompletionSource<>();
        ListenerRemovalCall removal = new ListenerRemovalCall(key, removed);
        // canRun holds here because the register call above put the key in the session's map.
        assertTrue(removal.canRun(session));
        removal.execute(session);
        assertEquals(Boolean.TRUE, removed.getTask().getResult());
        assertNull(holder.value);
        assertFalse(session.getListenerRegistrations().containsKey(key));

        TaskCompletionSource<Boolean> again = new TaskCompletionSource<>();
        ListenerRemovalCall second = new ListenerRemovalCall(key, again);
        // The key is gone, so canRun is false; executing anyway still completes the task with
        // FALSE, and the remote count of 2 (one register, one unregister) shows the stub was not
        // called again.
        assertFalse(second.canRun(session));
        second.execute(session);
        assertEquals(Boolean.FALSE, again.getTask().getResult());
        assertEquals(2, remote.size());
    }

    @Test
    public void remoteFailuresFailTheTaskAndALostServiceIsRethrown() throws Exception {
        ListenerHolder<Object> holder = new ListenerHolder<>(Runnable::run, new Object(), "location");
        TaskCompletionSource<Void> failed = new TaskCompletionSource<>();
        // A RemoteException that is not a DeadObjectException surfaces as an ApiException with
        // REMOTE_EXCEPTION, and no registration is kept.
        new FeatureRegisterCall(registration(holder, new RemoteException("busy")), failed).execute(session);
        ApiException error = (ApiException) failed.getTask().getException();
        assertEquals(CommonStatusCodes.REMOTE_EXCEPTION, error.getStatusCode());
        assertTrue(session.getListenerRegistrations().isEmpty());

        // DeadObjectException is a RemoteException subtype, but it escapes execute unchanged
        // instead of ending the task, which is left unsuccessful.
        DeadObjectException dead = new DeadObjectException();
        TaskCompletionSource<Void> lost = new TaskCompletionSource<>();
        try {
            new FeatureRegisterCall(registration(holder, dead), lost).execute(session);
            fail("a dead service must be rethrown");
        } catch (DeadObjectException e) {
            assertSame(dead, e);
        }
        assertFalse(lost.getTask().isSuccessful());
    }
}
