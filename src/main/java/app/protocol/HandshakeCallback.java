/*
 * Receives the client and the parsed response once ProtocolClient accepts a handshake.
 */
package app.protocol;

import org.json.JSONObject;

public interface HandshakeCallback {
    public void onHandshake(ProtocolClient pc, JSONObject data);
}
