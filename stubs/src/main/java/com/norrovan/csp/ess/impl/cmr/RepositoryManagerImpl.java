// Stand-in for the platform: the metadata repositories; there is only the main one.
package com.norrovan.csp.ess.impl.cmr;

import com.norrovan.csp.cmr.api.repository.IRepository;
import com.norrovan.csp.cmr.internal.repository.IRepositoryManager;

public class RepositoryManagerImpl implements IRepositoryManager {

	private final IRepository mainRepository = new RepositoryImpl();

	@Override
	public IRepository getMainRepository() {
		return mainRepository;
	}
}
