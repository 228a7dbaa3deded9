/*
 * Data holders for a product listing: ProductResponse pairs an integer status and a message with a
 * list of ProductItem records describing individual products, where price and rating are floats
 * and stock is an int. Neither type holds any logic.
 */
package app.json;

import app.annotations.Description;
import app.model.Envelope;

import java.util.List;

public class ProductConfig extends Envelope<ProductConfig.ProductResponse> {

    public static class ProductResponse {
        @Description("")
        public int status;
        @Description("")
        public String message;
        @Description("")
        public List<ProductItem> products;
    }

    /**
     * ListResponse.ListEntry extends this class, so a field added here also appears there.
     */
    public static class ProductItem {
        @Description("")
        public int productNumber;
        @Description("")
        public float price;
        @Description("")
        public String currency;
        @Description("")
        public String category;
        @Description("")
        public String description;
        @Description("")
        public float rating;
        @Description("")
        public String imageUrl;
        @Description("")
        public int stock;
        @Description("")
        public String brand;
        @Description("")
        public String productName;
    }
}
