/*
 * Sets up app-wide services when the process starts. It stores itself in a static instance for
 * getInstance, initializes the ad SDK, and creates one Volley RequestQueue on first use.
 */
package happy.dandia.navratri.photoframe;

import android.app.Application;

import com.appnext.base.Appnext;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.Volley;

public class MyEditorApplication extends Application {

    public static final String TAG = MyEditorApplication.class
            .getSimpleName();
    private RequestQueue requestQueue;
    private static MyEditorApplication instance;

    public static synchronized MyEditorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Appnext.init(instance);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Tagging each request with TAG lets the queue cancel them all together through
        // cancelAll(TAG).
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
