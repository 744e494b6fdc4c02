// Stand-in for the platform: the criteria part of a BO query spec.
package com.norrovan.csp.bo.api;

public interface IQueryCriteria {
}
