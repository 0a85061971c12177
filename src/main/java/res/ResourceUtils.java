package res;

import android.content.Context;

import com.common.common.ActivityTracker;

public class ResourceUtils {
    /**
     * Id of the resource of that type and name in the app's package, 0 when there is none.
     */
    public static int getResId(String type, String name) {
        Context context = ActivityTracker.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
