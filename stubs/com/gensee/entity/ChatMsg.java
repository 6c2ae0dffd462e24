// Stand-in for the Gensee live/VOD SDK's ChatMsg (vendor SDK, not served by any registry): only the
// members the app calls. A chat message of a recording.
package com.gensee.entity;

public class ChatMsg {
}
