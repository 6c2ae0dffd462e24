// Stand-in for the Gensee SDK's broadcast message of a class (vendor SDK, not served by any registry).
package com.gensee.entity;

public class BroadCastMsg {
}
