// Stand-in for the platform: the users' boss and subordinate relations (not served yet).
package com.norrovan.csp.ess.impl.dataauth;

import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.dataauth.api.UserAffiliate;

import java.util.List;
import java.util.Map;

public class UserAffiliateImpl implements UserAffiliate {

	private static UnsupportedOperationException notHere() {
		return new UnsupportedOperationException("not in the stand-in");
	}

	@Override
	public Map<String, Object> getUserInfo(BoSession session) {
		throw notHere();
	}

	@Override
	public void addBoss(BoSession session, Long userId, List<Long> bossIds, boolean append) {
		throw notHere();
	}

	@Override
	public void removeBoss(BoSession session, Long userId, List<Long> bossIds) {
		throw notHere();
	}

	@Override
	public List<Map<String, Object>> getDirectBoss(BoSession session, Long userId, String[] attributes) {
		throw notHere();
	}

	@Override
	public List<Map<String, Object>> getAllBoss(BoSession session, Long userId, String[] attributes) {
		throw notHere();
	}

	@Override
	public List<Map<String, Object>> getDirectSubUser(BoSession session, Long userId, String[] attributes) {
		throw notHere();
	}

	@Override
	public List<Map<String, Object>> getAllSubUser(BoSession session, Long userId, String[] attributes) {
		throw notHere();
	}
}
