package packets;

import app.protocol2.Envelope;

/** A login message: may be sent before the session is logged in. */
public class AuthMessage extends Envelope<Object> {
}
