/*
 * Builds one detailed purchase event from twelve values fixed at construction. toJson writes each
 * value under a key of the same name, and the sink sends the result with the type
 * "purchaseDetail". Both constructors end in the full one, so the fields are always set in one
 * place.
 */
package requests;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase with its order, product, payment and buyer details (registration date and extra when given). */
public class PurchaseDetailRequest extends EventCallback {
    /**
     * All fields are final and set only in the twelve-argument constructor, so a request never
     * changes after it is built.
     */
    private final String orderId;
    private final String productId;
    private final String currency;
    private final String payType;
    private final String payChannel;
    private final double payAmount;
    private final String goodsName;
    private final String goodsCategory;
    private final String deviceId;
    private final String userId;
    private final String regDate;
    private final String extra;

    public PurchaseDetailRequest(String orderId, String productId, String currency, String payType,
                                 String payChannel, double payAmount, String goodsName, String goodsCategory,
                                 String deviceId, String userId) {
        // The ten-argument form passes null for regDate and extra, so those two keys are left out
        // of the JSON.
        this(orderId, productId, currency, payType, payChannel, payAmount, goodsName, goodsCategory, deviceId,
                userId, null, null);
    }

    public PurchaseDetailRequest(String orderId, String productId, String currency, String payType,
                                 String payChannel, double payAmount, String goodsName, String goodsCategory,
                                 String deviceId, String userId, String regDate, String extra) {
        this.orderId = orderId;
        this.productId = productId;
        this.currency = currency;
        this.payType = payType;
        this.payChannel = payChannel;
        this.payAmount = payAmount;
        this.goodsName = goodsName;
        this.goodsCategory = goodsCategory;
        this.deviceId = deviceId;
        this.userId = userId;
        this.regDate = regDate;
        this.extra = extra;
    }

    @Override
    public String getType() {
        return "purchaseDetail";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("orderId", orderId);
        json.put("productId", productId);
        json.put("currency", currency);
        json.put("payType", payType);
        json.put("payChannel", payChannel);
        // put(double) throws JSONException when payAmount is NaN or infinite, so such an amount
        // fails toJson rather than being written.
        json.put("payAmount", payAmount);
        json.put("goodsName", goodsName);
        json.put("goodsCategory", goodsCategory);
        json.put("deviceId", deviceId);
        json.put("userId", userId);
        // With org.json, putting a null value removes the key, so a null regDate or extra is
        // absent from the output rather than written as null.
        json.put("regDate", regDate);
        json.put("extra", extra);
        return json;
    }
}
