package com.norrovan.csp.rest.controller.v1_0.metadata;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.metadata.BaseMetadataFieldEnumController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Csp平台-个性化元数据
 *
 */
@Path("/1.0/metadata/fieldAndEnum/")
@Produces(MediaType.APPLICATION_JSON)
@ValidateAccess
public class MetadataFieldEnumController extends BaseMetadataFieldEnumController {
}
