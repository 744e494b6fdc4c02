// Stand-in for the platform: marker for classes that name request and field parameters.
package com.norrovan.csp.data.api;

public interface FieldParameter {
}
