/*
 * Builds the main JAX-RS endpoint on Apache CXF without Spring. It registers the controller
 * classes listed here, the header and ETag interceptors, fault logging, and the exception,
 * version-filter, Jackson and WADL providers. Class initialization reads the supported API
 * versions from a classpath properties file into two static sets. When the container calls loadBus
 * at startup, createFactoryBean wires a ServiceAPIFilter with the "/"-prefixed version set, so
 * version checking depends on that load having filled the set.
 */
package com.norrovan.csp.rest.servlet;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.data.api.DataManager;
import com.norrovan.csp.rest.controller.v1_0.bo.BOCrossAppDataQueryController;
import com.norrovan.csp.rest.controller.v1_0.bo.BODataAuthController;
import com.norrovan.csp.rest.controller.v1_0.bo.BODataDMLController;
import com.norrovan.csp.rest.controller.v1_0.bo.BODataMobileController;
import com.norrovan.csp.rest.controller.v1_0.bo.BODataQueryController;
import com.norrovan.csp.rest.controller.v1_0.bo.BOMetadataController;
import com.norrovan.csp.rest.controller.v1_0.bo.BONameQueryDataController;
import com.norrovan.csp.rest.controller.v1_0.bo.BONamedQueryMetadataController;
import com.norrovan.csp.rest.controller.v1_0.bo.BOPickerController;
import com.norrovan.csp.rest.controller.v1_0.dataauth.AssignmentsController;
import com.norrovan.csp.rest.controller.v1_0.dataauth.DelegationsController;
import com.norrovan.csp.rest.controller.v1_0.dataauth.EnterpriseRulesController;
import com.norrovan.csp.rest.controller.v1_0.dataauth.GrantsController;
import com.norrovan.csp.rest.controller.v1_0.dataauth.PrivilegesController;
import com.norrovan.csp.rest.controller.v1_0.dataauth.QueryController;
import com.norrovan.csp.rest.controller.v1_0.dataauth.RoleController;
import com.norrovan.csp.rest.controller.v1_0.dataauth.RoleUrlRuleController;
import com.norrovan.csp.rest.controller.v1_0.dataauth.SubordinateController;
import com.norrovan.csp.rest.controller.v1_0.dataauth.UrlAccessController;
import com.norrovan.csp.rest.controller.v1_0.dataauth.UrlRuleController;
import com.norrovan.csp.rest.controller.v1_0.dataauth.UserRoleController;
import com.norrovan.csp.rest.controller.v1_0.dataauth.UserUrlRuleController;
import com.norrovan.csp.rest.controller.v1_0.dataauth.VisibilityController;
import com.norrovan.csp.rest.controller.v1_0.event.EventController;
import com.norrovan.csp.rest.controller.v1_0.gql.GqlController;
import com.norrovan.csp.rest.controller.v1_0.jmx.JMXController;
import com.norrovan.csp.rest.controller.v1_0.metadata.MetadataApplicationController;
import com.norrovan.csp.rest.controller.v1_0.metadata.MetadataCascadeEnumController;
import com.norrovan.csp.rest.controller.v1_0.metadata.MetadataEnterpriseController;
import com.norrovan.csp.rest.controller.v1_0.metadata.MetadataEntityController;
import com.norrovan.csp.rest.controller.v1_0.metadata.MetadataEnumController;
import com.norrovan.csp.rest.controller.v1_0.metadata.MetadataEventController;
import com.norrovan.csp.rest.controller.v1_0.metadata.MetadataFieldController;
import com.norrovan.csp.rest.controller.v1_0.metadata.MetadataFieldEnumController;
import com.norrovan.csp.rest.controller.v1_0.metadata.MetadataMessageController;
import com.norrovan.csp.rest.controller.v1_0.metadata.MetadataRelationshipController;
import com.norrovan.csp.rest.controller.v1_0.scheduler.JobDataController;
import com.norrovan.csp.rest.controller.v1_0.scheduler.SchedulerController;
import com.norrovan.csp.rest.controller.v1_0.ui.AppController;
import com.norrovan.csp.rest.controller.v1_0.ui.DataController;
import com.norrovan.csp.rest.controller.v1_0.ui.UserController;
import com.norrovan.csp.rest.exception.ExceptionHandler;
import com.norrovan.csp.rest.util.CommonWadlGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebServlet;
import javax.ws.rs.ext.RuntimeDelegate;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.apache.cxf.jaxrs.impl.RuntimeDelegateImpl;
import org.apache.cxf.jaxrs.model.wadl.WadlGenerator;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebServlet(
        name = "CXFServlet",
        urlPatterns = {"/services/*"},
        loadOnStartup = 1,
        initParams = {@WebInitParam(name = "com.sun.jersey.spi.container.ContainerRequestFilters", value = "com.norrovan.csp.rest.servlet.ServiceAPIFilter")})
@ValidateAccess
public final class CustomizedCXFNonSpringServlet extends CXFNonSpringServlet {

    private static Logger logger = LoggerFactory.getLogger(CustomizedCXFNonSpringServlet.class);

    // Resolved once at class initialization; its ObjectMapper becomes the mapper of the JSON
    // provider built in createFactoryBean.
    private final static DataManager dataManager = AppWorkManager.getDataManager();

    // Bare version tokens from the properties file, for example "v1_0" if the file lists that
    // token.
    private static final Set<String> supported_restful_api_versions = new HashSet<String>();

    // The same tokens with a leading slash, for example "/v1_0"; this is the set handed to
    // ServiceAPIFilter to test request paths.
    private static final Set<String> supported_restful_api_version_path_strings = new HashSet<String>();

    private static final String apiSupportedVersionsFile = "api_supported_versions.properties";

    private static final String supportedAPIVersionProperty = "supported.versions";

    static {
        // Runs once when the class loads, before loadBus, so both sets are filled before the
        // filter is built.
        try {
            String versions_str = getVersionStr();
            // StringTokenizer with no delimiter argument splits on whitespace, so "v1_0 v2_0"
            // yields two tokens and an empty value yields none.
            StringTokenizer token = new StringTokenizer(versions_str); 
            while (token.hasMoreTokens()) {  
                String version_str = token.nextToken();
                supported_restful_api_versions.add(version_str);
                supported_restful_api_version_path_strings.add("/" + version_str);
            }

        } catch (IOException e) {
            // The error is only logged, so class loading still succeeds, but both version sets
            // stay empty.
            logger.error("can not find properties file under classpath ", e);
        }
    }

    // Loads the properties resource through this class's loader and returns the raw
    // supported.versions value, or "" when the key is absent; a missing file is an IOException.
    private static String getVersionStr() throws IOException {
        Properties prop = new Properties();

        // apiSupportedVersionFile is under classpath directory
        String properties_file_name = apiSupportedVersionsFile;
        // try-with-resources closes the stream after loading, including when load throws.
        try (InputStream inputStream = 
                CustomizedCXFNonSpringServlet.class.getClassLoader().getResourceAsStream(properties_file_name)) {
            // getResourceAsStream returns null rather than throwing when the resource is absent,
            // hence the explicit check.
            if (inputStream == null) {
                throw new IOException(properties_file_name + " not found");
            }
            prop.load(inputStream);
        }

        return prop.getProperty(supportedAPIVersionProperty, "");

    }

    /**
     * all the static resources which are rest resources. needs to be expose in WADL.
     */
    private static Class<?>[] resourcesArray = new Class<?>[] { 
            BOCrossAppDataQueryController.class,
            BODataDMLController.class,
            BODataQueryController.class,            
            BOMetadataController.class,
            BOPickerController.class,

            AssignmentsController.class,
            DelegationsController.class,
            QueryController.class,
            GqlController.class,
            BODataAuthController.class,
            EnterpriseRulesController.class,
            GrantsController.class,
            PrivilegesController.class,
            SubordinateController.class,
            VisibilityController.class,

            MetadataApplicationController.class,
            MetadataEnterpriseController.class,
            MetadataEntityController.class,
            MetadataEnumController.class,
            MetadataEventController.class,
            MetadataFieldController.class,
            MetadataFieldController.class,
            MetadataFieldEnumController.class,
            MetadataMessageController.class,
            MetadataRelationshipController.class,

            // job schedule
            JobDataController.class,

            AppController.class,
            DataController.class,
            UserController.class,
            BONamedQueryMetadataController.class,
            BONameQueryDataController.class,
            BODataMobileController.class,

            UrlAccessController.class,
            RoleController.class,
            UrlRuleController.class,
            RoleUrlRuleController.class,
            UserUrlRuleController.class,
            UserRoleController.class,
            SchedulerController.class,
            MetadataCascadeEnumController.class,

            // jmx
            JMXController.class,

            // event
            EventController.class

    };

    // Called by CXFNonSpringServlet while the servlet initializes; the order of steps inside
    // matters.
    @Override
    public void loadBus(ServletConfig servletConfig) {

        // Installs CXF's JAX-RS RuntimeDelegate before anything builds Response objects, so that
        // javax.ws.rs API calls resolve to CXF's implementation.
        RuntimeDelegate.setInstance(new RuntimeDelegateImpl());

        // The superclass creates the bus that this servlet's transport uses.
        super.loadBus(servletConfig);
        Bus bus = getBus();
        // Makes that bus the default, so the server factory in createFactoryBean attaches its
        // endpoint to the bus serving this servlet.
        BusFactory.setDefaultBus(bus);
        createFactoryBean();
    }

    private void createFactoryBean() {

        JAXRSServerFactoryBean factory = new JAXRSServerFactoryBean();
        // Every class in resourcesArray becomes a root resource; CXF instantiates them itself.
        factory.setResourceClasses(resourcesArray);
        // CXFHeaderInterceptor runs on every inbound request and CXFETagFilterInterceptor on every
        // outbound response of this endpoint.
        factory.getInInterceptors().add(new CXFHeaderInterceptor());
        factory.getOutInterceptors().add(new CXFETagFilterInterceptor());

        // The inbound fault chain logs the incoming fault message, the outbound one the outgoing.
        factory.getInFaultInterceptors().add(new LoggingInInterceptor());
        factory.getOutFaultInterceptors().add(new LoggingOutInterceptor());
        // Lets a path suffix choose the media type: a request ending in ".json" is treated as
        // asking for application/json, and one ending in ".xml" as asking for application/xml.
        Map<Object, Object> extensionMappings = new HashMap<Object, Object>();
        extensionMappings.put("xml", "application/xml");
        extensionMappings.put("json", "application/json");
        factory.setExtensionMappings(extensionMappings);

        List<Object> providers = new ArrayList<Object>();

        // Converts exceptions thrown by controllers into responses.
        providers.add(new ExceptionHandler());
        // Checks each request path against the "/"-prefixed versions and sets the request locale
        // from the query string.
        providers.add(new ServiceAPIFilter(supported_restful_api_version_path_strings));

        // JSON is written and read with the platform's own ObjectMapper, so serialization settings
        // match those of the DataManager.
        JacksonJaxbJsonProvider jaxbJsonProvider = new JacksonJaxbJsonProvider();
        ObjectMapper objectMapper = dataManager.getCspObjectMapper();
        jaxbJsonProvider.setMapper(objectMapper);
        providers.add(jaxbJsonProvider);
        
        // Serves WADL descriptions of the resources, with resource and method ids and collection
        // support turned on.
        WadlGenerator wadlGenerator = new CommonWadlGenerator();
        wadlGenerator.setAddResourceAndMethodIds(true);
        wadlGenerator.setApplicationTitle("Norrovan Rest Application Services");
        wadlGenerator.setIgnoreMessageWriters(false);
        wadlGenerator.setSingleResourceMultipleMethods(true);
        wadlGenerator.setSupportCollections(true);
        providers.add(wadlGenerator);
        factory.setProviders(providers);

        // The address is relative to the servlet mapping, so resources are reached under
        // /services/.
        factory.setAddress("/");
        // Builds the server and registers it on the default bus set in loadBus; this must come
        // after setProviders, or the providers are not part of the server.
        factory.create();

    }

}
