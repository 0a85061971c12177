/*
 * Sends gift query and gift result events to the statistics service under the in_app_purchase
 * event name. queryIxmeTecStatistic turns each map in a list into one send_given_gift_query event
 * carrying the order number, product id and quantity. sendIxmeTecResultStatistic sends one
 * send_given_gift_result event for a single order number.
 */
package ixmetec;

import android.text.TextUtils;

import com.common.common.utils.StatisticUtil;
import com.common.common.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IxmeTecStatistics {
    private static String TAG = "IxmeTecStatisticUtils";

    /**
     * 上传买送查询事件
     */
    private static void queryIxmeTecEvent(Map<String, String> map) {

        LogUtil.log(TAG, "queryIxmeTecEvent");

        String orderNo = map.get("orderNo");
        String prodId = map.get("prodId");
        String quantity = map.get("quantity");

        // Quantity defaults to 1 when it is missing, empty or not an integer: for example, "3"
        // gives 3, while "abc" logs a stack trace and gives 1.
        int quantity_num = 1;
        if (quantity != null && !TextUtils.isEmpty(quantity)) {
            try {
                quantity_num = Integer.parseInt(quantity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("action", "send_given_gift_query");
        properties.put("dbt_orderId", orderNo);
        properties.put("sku", prodId);
        properties.put("quantity", quantity_num);

        StatisticUtil.trackEvent("in_app_purchase", properties, 1);
    }


    /**
     * 上传买送查询事件
     */
    public static void queryIxmeTecStatistic(List<Map<String, String>> list) {

        LogUtil.log(TAG, "queryIxmeTecStatistic");

        // A null or empty list sends no events.
        if (list == null || list.size() <= 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            queryIxmeTecEvent(list.get(i));
        }
    }

    /**
     * 上传买送回传事件
     */
    public static void sendIxmeTecResultStatistic(String orderNo) {

        LogUtil.log(TAG, "sendIxmeTecResultStatistic---orderNo:" + orderNo);


        HashMap<String, Object> properties = new HashMap<>();
        properties.put("action", "send_given_gift_result");
        properties.put("dbt_orderId", orderNo);

        // Both event kinds share the in_app_purchase name and are told apart only by their action
        // value.
        StatisticUtil.trackSimpleEvent("in_app_purchase", properties);

    }
}
