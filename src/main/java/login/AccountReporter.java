/*
 * Singleton that turns a code request result into one dbt_jh_login_code_result event, carrying the
 * result under the key result, sent for platform 1.
 */
package login;

import com.common.common.utils.StatisticUtil;

import java.util.HashMap;
import java.util.Map;

public class AccountReporter {
    private static final AccountReporter instance = new AccountReporter();

    public static AccountReporter getInstance() {
        return instance;
    }

    /**
     * Result of a verification-code request: "1" sent, "0" failed.
     */
    public void reportCodeResult(String result) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("result", result);
        StatisticUtil.trackEvent("dbt_jh_login_code_result", properties, 1);
    }
}
