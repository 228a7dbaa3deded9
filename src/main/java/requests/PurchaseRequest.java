/*
 * Sends a purchase of one product as an event of type "purchase". toJson writes the product id and
 * its data string under "productId" and "data".
 */
package requests;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase of one product, with its data. */
public class PurchaseRequest extends EventCallback {
    private final String productId;
    private final String data;

    public PurchaseRequest(String productId, String data) {
        this.productId = productId;
        this.data = data;
    }

    @Override
    public String getType() {
        return "purchase";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("productId", productId);
        json.put("data", data);
        return json;
    }
}
