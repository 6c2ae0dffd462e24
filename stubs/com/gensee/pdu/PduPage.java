// Stand-in for the Gensee live SDK's PduPage (vendor SDK, not served by any registry): a document
// page handed to the document callback; it carries nothing here.
package com.gensee.pdu;

public class PduPage {
}
