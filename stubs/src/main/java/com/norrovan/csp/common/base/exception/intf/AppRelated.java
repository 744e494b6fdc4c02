// Stand-in for the platform: marks exceptions caused by the caller's request (answered with 400).
package com.norrovan.csp.common.base.exception.intf;

public interface AppRelated {
}
