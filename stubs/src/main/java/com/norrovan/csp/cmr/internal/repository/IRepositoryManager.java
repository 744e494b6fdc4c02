// Stand-in for the platform: gives access to the metadata repositories.
package com.norrovan.csp.cmr.internal.repository;

import com.norrovan.csp.cmr.api.repository.IRepository;

public interface IRepositoryManager {

	IRepository getMainRepository();
}
