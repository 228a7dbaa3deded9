package packets;

import app.protocol2.Envelope;

/** A handshake message: may be sent before the session is logged in. */
public class HandshakeMessage extends Envelope<Object> {
}
