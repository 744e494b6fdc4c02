// Stand-in for the platform: management of data-auth settings from the business-object layer.
package com.norrovan.csp.bo.api;

public interface BoDataAuthManagement {
}
