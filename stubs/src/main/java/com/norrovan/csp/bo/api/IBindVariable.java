// Stand-in for the platform: a named value bound into a BO query criterion.
package com.norrovan.csp.bo.api;

public interface IBindVariable {
}
