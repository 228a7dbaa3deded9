package app.json;

import base.Envelope;

public class ListResponse extends Envelope<ListResponse.ListEntry> {

    public static class ListEntry extends ProductConfig.ProductItem {
    }
}
