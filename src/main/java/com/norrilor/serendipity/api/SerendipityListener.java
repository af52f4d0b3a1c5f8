package com.norrilor.serendipity.api;

/**
 * Completion callback of the SDK's background calls, such as notifyConsumption.
 */
public interface SerendipityListener {
    void onSuccess();

    void onError(SerendipityError serendipityError, String errorMessage);
}
