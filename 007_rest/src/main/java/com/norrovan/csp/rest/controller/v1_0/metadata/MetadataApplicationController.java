/*
 * Publishes the base application metadata controller at /1.0/metadata/application/ with JSON
 * output and access validation.
 */
package com.norrovan.csp.rest.controller.v1_0.metadata;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.metadata.BaseMetadataApplicationController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ValidateAccess
@Path("/1.0/metadata/application/")
@Produces(MediaType.APPLICATION_JSON)
/**
 * Csp平台-应用
 *
 */
public class MetadataApplicationController extends BaseMetadataApplicationController{

	/**
	 * Returns getClass(), so a subclass of this controller reports itself rather than this class.
	 */
	@Override
	protected Class getImplClass() {
		return this.getClass();
	}

}
