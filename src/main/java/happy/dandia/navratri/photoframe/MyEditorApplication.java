package happy.dandia.navratri.photoframe;

import android.app.Application;

import com.appnext.base.Appnext;

import t1.n_2;
import t1.o_2;

import v1.j_2;

/**
 * Keeps the process-wide instance and a lazily built request queue, and initialises Appnext once
 * at startup.
 */
public class MyEditorApplication extends Application {

    public static final String TAG = MyEditorApplication.class
            .getSimpleName();
    private o_2 requestQueue;
    private static MyEditorApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyEditorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Appnext.init(instance);
    }

    /**
     * Built on first use from the application context, so it is not tied to any activity.
     */
    public o_2 getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = j_2.a(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(n_2<T> req) {
        req.M(TAG);
        getRequestQueue().a(req);
    }
}
