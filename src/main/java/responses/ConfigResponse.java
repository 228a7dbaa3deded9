package responses;

import app.model.Envelope;

import java.util.List;

/** The attribution config: the products of the two billing kinds, each with its config id. */
public class ConfigResponse extends Envelope<ConfigResponse.Config> {

    /**
     * Nothing here ensures that either list is present or non-empty.
     */
    public static class Config {
        public List<Product> primaryItems;
        public List<Product> secondaryItems;
    }

    public static class Product {
        /**
         * This config id is the one a LinkRequest reports.
         */
        public long id;
        public ProductRef ref;
    }

    public static class ProductRef {
        public String productId;
    }
}
