// Stand-in for the platform: the transaction of a business-object session.
package com.norrovan.csp.bo.api;

public interface BoTransaction {

	boolean isActive();
}
