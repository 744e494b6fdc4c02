// Stand-in for the platform: ticket asking every app whether a set of BO rows may be deleted.
package com.norrovan.csp.ess.api.messageBus;

import com.norrovan.csp.common.base.usertype.PermanentKey;
import com.norrovan.csp.common.base.util.RowIdInfo;

import java.util.Map;
import java.util.Set;

public interface IBODeleteVotes extends IMessagePayload {

	/** The entity whose rows the BO would delete. */
	String getEntityId();

	Map<PermanentKey, RowIdInfo> getPermanentKeyMap();

	Set<PermanentKey> getAcceptedPermanentKeys();

	Set<PermanentKey> getDeniedPermanentKeys();
}
