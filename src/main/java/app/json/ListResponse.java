/*
 * Reuses ProductConfig.ProductItem unchanged as this envelope's payload type.
 */
package app.json;

import app.model.Envelope;

public class ListResponse extends Envelope<ListResponse.ListEntry> {

    public static class ListEntry extends ProductConfig.ProductItem {
    }
}
