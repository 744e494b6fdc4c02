// Stand-in for the platform: entity (EO) data access.
package com.norrovan.csp.dal.api;

import com.norrovan.csp.common.base.usertype.AppBaseEntity;

import java.util.List;

public interface EoDataAccessManager {

	/** The session of the current request or thread, created on first use. */
	EoSession getEoSession();

	EoSession createLocalEoSession();

	void closeEoSession(EoSession session);

	boolean isDBConnected();

	String getCloudEnterpriseId();

	boolean isUrlAccessEnabled(EoSession session);

	/** Counts the rows of the entity class matching the where-clause, optionally grouped. */
	Long countEntityList(EoSession session, Class entityClass, String filter, String groupBy);

	List<AppBaseEntity> runHQLQuery(EoSession session, String hql);

	Object getFieldValue(AppBaseEntity entity, String fieldName);
}
