/*
 * Sends one Volley request for the list. On success, it turns each array element into an AppItem
 * and hands the whole list to the callback.
 */
package moreapps;

import com.android.volley.toolbox.JsonArrayRequest;

import happy.dandia.navratri.photoframe.MyEditorApplication;
import happy.dandia.navratri.photoframe.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the more-apps list, a JSON array of {name, icon, link} objects, from the address in
 * R.string.more_apps_url through the application's request queue. A failed request never calls
 * back, so the strip stays empty.
 */
public class AppListFetcher {

    public void fetch(AppListCallback callback) {
        MyEditorApplication application = MyEditorApplication.getInstance();
        JsonArrayRequest request = new JsonArrayRequest(application.getString(R.string.more_apps_url), response -> {
            ArrayList<AppItem> apps = new ArrayList<>();
            try {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject app = response.getJSONObject(i);
                    apps.add(new AppItem(app.getString("name"), app.getString("icon"), app.getString("link")));
                }
            } catch (JSONException e) {
                // A single element missing any of the three fields drops the whole list and skips
                // the callback. An empty array still calls back with an empty list.
                return;
            }
            callback.onAppsLoaded(apps);
        }, error -> {
        });
        application.addToRequestQueue(request);
    }
}
