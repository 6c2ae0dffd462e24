// Stand-in for the Gensee live SDK's AbsAnno (vendor SDK, not served by any registry): a document
// annotation handed to the document callback; it carries nothing here.
package com.gensee.pdu;

public class AbsAnno {
}
