// Stand-in for the Gensee live SDK's PduDoc (vendor SDK, not served by any registry): a document
// of the room handed to the document callback; it carries nothing here.
package com.gensee.pdu;

public class PduDoc {
}
