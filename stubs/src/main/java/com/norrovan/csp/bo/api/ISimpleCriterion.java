// Stand-in for the platform: one "field operator values" condition of a BO query.
package com.norrovan.csp.bo.api;

public interface ISimpleCriterion {
}
