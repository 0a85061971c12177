package manager;

import android.app.Application;

import com.common.account.adapter.LoginTouristDefaultAdapter;
import com.common.account.core.BaseLoginAdapter;
import com.common.account.core.TypedLoginAdapter;
import com.common.account.utils.LoginFormat;
import com.common.common.ActivityTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * One adapter per login type: the TypedLoginAdapter services of the build, and
 * LoginTouristDefaultAdapter for the tourist type when none of them serves it. Loaded and
 * initialised with the Application on first use.
 */
public class AdapterRegistry {
    private Map<String, BaseLoginAdapter> adapters;

    private Map<String, BaseLoginAdapter> adapters() {
        if (adapters == null) {
            adapters = new HashMap<>();
            for (TypedLoginAdapter adapter : ServiceLoader.load(TypedLoginAdapter.class, TypedLoginAdapter.class.getClassLoader())) {
                adapters.put(adapter.loginType(), (BaseLoginAdapter) adapter);
            }
            if (!adapters.containsKey(LoginFormat.TU.getLoginType())) {
                adapters.put(LoginFormat.TU.getLoginType(), new LoginTouristDefaultAdapter());
            }
            for (BaseLoginAdapter adapter : adapters.values()) {
                adapter.init((Application) ActivityTracker.getContext());
            }
        }
        return adapters;
    }

    /**
     * The adapter of that login type, or null.
     */
    public BaseLoginAdapter getAdapter(String type) {
        return adapters().get(type);
    }
}
