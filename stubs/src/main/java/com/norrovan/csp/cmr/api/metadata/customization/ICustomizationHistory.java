// Stand-in for the platform: one recorded change of an app's metadata.
package com.norrovan.csp.cmr.api.metadata.customization;

public interface ICustomizationHistory {
}
