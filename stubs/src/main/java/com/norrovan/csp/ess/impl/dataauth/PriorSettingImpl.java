// Stand-in for the platform: an app's data-authorisation priority settings (none are kept yet).
package com.norrovan.csp.ess.impl.dataauth;

import com.norrovan.csp.dataauth.api.PriorSetting;

public class PriorSettingImpl implements PriorSetting {
}
