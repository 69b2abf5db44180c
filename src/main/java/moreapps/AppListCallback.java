/*
 * Receives the parsed more-apps list once a fetch succeeds.
 */
package moreapps;

import java.util.ArrayList;

public interface AppListCallback {
    void onAppsLoaded(ArrayList<AppItem> apps);
}
