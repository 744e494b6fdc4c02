// Stand-in for the platform: the users' boss and subordinate relations.
package com.norrovan.csp.dataauth.api;

import com.norrovan.csp.bo.api.BoSession;

import java.util.List;
import java.util.Map;

public interface UserAffiliate {

	/** The current user's own record. */
	Map<String, Object> getUserInfo(BoSession session);

	/** Adds the bosses of the user; without append they replace the user's bosses. */
	void addBoss(BoSession session, Long userId, List<Long> bossIds, boolean append);

	void removeBoss(BoSession session, Long userId, List<Long> bossIds);

	/** The listed attributes of each user (all attributes when none are listed). */
	List<Map<String, Object>> getDirectBoss(BoSession session, Long userId, String[] attributes);

	List<Map<String, Object>> getAllBoss(BoSession session, Long userId, String[] attributes);

	List<Map<String, Object>> getDirectSubUser(BoSession session, Long userId, String[] attributes);

	List<Map<String, Object>> getAllSubUser(BoSession session, Long userId, String[] attributes);
}
