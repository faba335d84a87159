// Stand-in for Expo's expo.modules.updates.UpdatesController: only the members this project calls.
package expo.modules.updates;

import android.content.Context;

import javax.annotation.Nullable;

public class UpdatesController {

    private static UpdatesController sInstance;

    private UpdatesController(Context context) {
    }

    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new UpdatesController(context);
        }
    }

    public static UpdatesController getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("UpdatesController.getInstance() was called before initialize");
        }
        return sInstance;
    }

    // No downloaded update here, so React Native falls back to the embedded bundle.
    public @Nullable String getLaunchAssetFile() {
        return null;
    }

    public @Nullable String getBundleAssetName() {
        return "index.android.bundle";
    }
}
