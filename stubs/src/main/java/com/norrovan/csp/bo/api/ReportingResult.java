// Stand-in for the platform: the result of a BO report query.
package com.norrovan.csp.bo.api;

public interface ReportingResult {
}
