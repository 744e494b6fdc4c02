// Stand-in for the platform: an app's data-authorisation priority settings.
package com.norrovan.csp.dataauth.api;

public interface PriorSetting {
}
