// Stand-in for the adhoc push SDK (com.nd.adhoc.push), which no registry serves: subscription QoS levels.
package com.nd.adhoc.push;

public enum PushQoS {
    AT_MOST_ONCE, AT_LEAST_ONCE, EXACTLY_ONCE
}
