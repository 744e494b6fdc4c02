/*
 * Publishes the base entity metadata controller at /1.0/metadata/entity/ with JSON output and
 * access validation.
 */
package com.norrovan.csp.rest.controller.v1_0.metadata;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.metadata.BaseMetadataEntityController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Csp平台-实体
 *
 */
@Path("/1.0/metadata/entity/")
@Produces(MediaType.APPLICATION_JSON)
@ValidateAccess
public class MetadataEntityController extends BaseMetadataEntityController {

	/**
	 * Uses getClass(), so any subclass is returned as itself.
	 */
	@Override
	protected Class getImplClass() {
		return this.getClass();
	}
}
