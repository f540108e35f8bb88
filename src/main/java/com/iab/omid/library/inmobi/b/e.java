/*
 * Keeps one lazily created shared instance that passes volume changes to each session returned by
 * the registry's c() and starts or stops the TreeWalker when foreground state changes. a(Context)
 * has to run before b() or c(), because both call the observer field e, and only a(Context)
 * assigns it. The last volume received is kept and returned by d().
 */
package com.iab.omid.library.inmobi.b;

import android.content.Context;
import android.os.Handler;

import com.iab.omid.library.inmobi.walking.TreeWalker;

public class e implements com.iab.omid.library.inmobi.a.c, b.a {

    /**
     * Stays 0.0f until the first a(float) call, so d() returns 0 before then.
     */
    private float volume = 0.0f;

    private final com.iab.omid.library.inmobi.a.b d;

    private final com.iab.omid.library.inmobi.a.e c;

    private a f;

    private com.iab.omid.library.inmobi.a.d e;

    private static e instance;

    public e(com.iab.omid.library.inmobi.a.e observerFactory, com.iab.omid.library.inmobi.a.b appStateProvider) {
        this.c = observerFactory;

        this.d = appStateProvider;
    }

    /**
     * The first call builds the instance with a new factory and provider, and later calls return
     * that same object; there is no locking around the null check.
     */
    public static e a() {
        if (instance == null) {
            com.iab.omid.library.inmobi.a.b appStateProvider = new com.iab.omid.library.inmobi.a.b();

            com.iab.omid.library.inmobi.a.e observerFactory = new com.iab.omid.library.inmobi.a.e();

            instance = new e(observerFactory, appStateProvider);
        }
        return instance;
    }


    // lazily obtains the shared registry
    private a e() {
        // The registry is fetched only on first use and then reused for every later volume update.
        if (f == null) f = a.a();
        return f;
    }


    // stores the value and forwards it to the state publisher of every registered session
    @Override
    public void a(float volume){
        this.volume = volume;
        for(com.iab.omid.library.inmobi.adsession.a adSession : e().c())
            adSession.getAdSessionStatePublisher().a(volume);
    }


    public void a(Context context) {
        com.iab.omid.library.inmobi.a.a appState = d.a();

        // Replaces any earlier observer; the no-argument Handler binds to the calling thread's
        // Looper, so this must run on a thread that has one.
        e = c.a(new Handler(), context, appState, this);
    }

    @Override
    public void a(boolean isInForeground) {
        TreeWalker treeWalker = TreeWalker.getInstance();

        // Foreground calls TreeWalker a() and background calls c(), so repeated calls with the
        // same flag repeat the same action.
        if (isInForeground) {
            treeWalker.a();
        } else {
            treeWalker.c();
        }
    }


    public void b() {

        // This object registers itself with b.a() before b() is called on it.
        b.a().a(this);
        b.a().b();

        // The walker starts here only when b.a().d() returns true.
        if (b.a().d())
            TreeWalker.getInstance().a();

        e.a();
    }

    public void c() {
        // Undoes b() in reverse order: the walker first, then b.a(), then the observer.
        TreeWalker.getInstance().b();
        b.a().c();
        e.b();
    }

    public float d() {
        return volume;
    }
}
