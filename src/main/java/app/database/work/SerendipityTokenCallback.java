package app.database.work;

import androidx.annotation.NonNull;

import app.api.SerendipityManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Receives the Firebase messaging token that SerendipityManager asks for, hands it to Serendipity
 * and records in settings that it was sent, so that it is asked for only once.
 */
public final class SerendipityTokenCallback implements OnCompleteListener<String> {
    public final SerendipityManager manager;
    public final int kind;

    public SerendipityTokenCallback(SerendipityManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void onComplete(@NonNull Task<String> task) {
        // A failed request leaves SETTINGS_TOKEN_SENT unset, so the next start asks again.
        if (!task.isSuccessful() || task.getResult() == null) {
            return;
        }
        // The token is handed on before the flag is set, so failing between the two only causes a
        // resend.
        manager.serendipity.onNewToken(task.getResult());
        manager.app.settings.set(SerendipityManager.SETTINGS_TOKEN_SENT, true);
    }
}
