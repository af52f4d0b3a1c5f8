package com.google.android.gms.internal.cast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.cast.support.ExecutorProvider;

/**
 * Stand-in for an obfuscated cast SDK build's default executor factory, which
 * app.cast.support.ExecutorRegistry names (the served SDK has no class of that name): fixed
 * thread pools from java.util.concurrent; the last argument (a thread priority hint) is not used.
 */
public final class m1_2 implements ExecutorProvider {

    @Override
    public ExecutorService newExecutorWithFactory(ThreadFactory threadFactory, int priority) {
        return Executors.newSingleThreadExecutor(threadFactory);
    }

    @Override
    public ExecutorService newFixedExecutor(int threads, int priority) {
        return Executors.newFixedThreadPool(threads);
    }

    @Override
    public ExecutorService newFixedExecutorWithFactory(int threads, ThreadFactory threadFactory, int priority) {
        return Executors.newFixedThreadPool(threads, threadFactory);
    }
}
