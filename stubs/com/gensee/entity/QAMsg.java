// Stand-in for the Gensee live/VOD SDK's QAMsg (vendor SDK, not served by any registry): only the
// members the app calls. A question and answer of a recording.
package com.gensee.entity;

public class QAMsg {
}
