/*
 * Checks, before matching, that each request path names a supported API version, and reads an
 * optional locale query parameter into the per-request context. The constructor builds a regex
 * ".*(v1|v2|…).*" from the given version set once. filter applies it to each request path and
 * aborts a request that does not match with a 301 response listing the versions.
 */
package com.norrovan.csp.rest.servlet;

import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.common.base.util.StringUtils;
import com.norrovan.csp.common.base.util.ValidateAccess;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
@PreMatching
@ValidateAccess
public class ServiceAPIFilter implements ContainerRequestFilter {

    private final StringBuilder pattern = new StringBuilder();

    private final StringBuilder supported_version_str = new StringBuilder();

    private final static Logger logger = LoggerFactory.getLogger(ServiceAPIFilter.class);

    private final StringBuilder finalPattern = new StringBuilder();

    /**
     * The set must hold at least one version: when it is empty, lastIndexOf returns -1 and
     * deleteCharAt throws. HashSet iteration order decides the order of the alternatives, which
     * has no effect on matching.
     */
    public ServiceAPIFilter(Set<String> supportedAPIVersions) {

        for (String version : supportedAPIVersions) {
            supported_version_str.append(version + ",");
            pattern.append(version + "|");
        }
        pattern.deleteCharAt(pattern.lastIndexOf("|"));
        supported_version_str.deleteCharAt(supported_version_str.lastIndexOf(","));
        logger.debug("version pattern: " + pattern);
        logger.debug("supported version string is: " + supported_version_str);

        // For the set {"/v1_0", "/v2_0"} the result is ".*(/v1_0|/v2_0).*", which matches a path
        // that holds either string anywhere.
        finalPattern.append(".*(");
        finalPattern.append(pattern.toString());
        finalPattern.append(").*");
        logger.debug(" version final pattern : " + finalPattern.toString());
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {

        logger.debug(" request path is {} ", requestContext.getUriInfo().getRequestUri().getPath());

        String path = requestContext.getUriInfo().getRequestUri().getPath();


        // For example, "/ctx/services/v1_0/bo" matches, while "/ctx/services/bo" gets a 301 whose
        // body lists the supported versions.
        if (!path.matches(finalPattern.toString())) {
            requestContext.abortWith(Response.status(Response.Status.MOVED_PERMANENTLY)
                    .entity("{ \"Current supported Versions are \" : \"" 
                    + supported_version_str.toString() + "\" }").build());
        }
         // Only the first "locale" value is used, and a blank value leaves the context's locale as
         // it is.
         MultivaluedMap<String, String> params = requestContext.getUriInfo().getQueryParameters();
         if(params != null 
                 && params.get("locale") != null 
                 && !StringUtils.isBlank(params.get("locale").get(0))) {
             // Parses a BCP 47 tag, so "fr-CA" gives French (Canada).
             Locale locale = Locale.forLanguageTag(params.get("locale").get(0));
                 AppRequestContext.getAppRequestContext().setLocale(locale);;
         }
    }

}
