package com.norrovan.csp.rest.servlet;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.data.api.DataManager;
import com.norrovan.csp.rest.controller.restlet.RestletController;
import com.norrovan.csp.rest.controller.restlet.RestletWithIdController;
import com.norrovan.csp.rest.exception.ExceptionHandler;
import com.norrovan.csp.rest.util.CommonWadlGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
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

/**
 * Loaded at deployment, so loadBus runs before the first /restlet request arrives.
 */
@WebServlet(
    name = "RestletServlet",
    urlPatterns = {"/restlet/*"},
    loadOnStartup = 1)
@ValidateAccess
public final class RestletServlet extends CXFNonSpringServlet {

    private static Logger logger = LoggerFactory.getLogger(RestletServlet.class);
    
    private final static DataManager dataManager = AppWorkManager.getDataManager();
   
    /**
     * all the static resources which are rest resources. needs to be expose in WADL.
     */
    private static Class<?>[] resourcesArray = new Class<?>[] { 
            RestletController.class,     RestletWithIdController.class
    };
    
    @Override
    public void loadBus(ServletConfig servletConfig) {

        // Must come before super.loadBus, as in the main servlet, so JAX-RS calls use CXF's
        // implementation.
        RuntimeDelegate.setInstance(new RuntimeDelegateImpl());

        super.loadBus(servletConfig);
        Bus bus = getBus();
        BusFactory.setDefaultBus(bus);
        createFactoryBean();
    }

    private void createFactoryBean() {

        JAXRSServerFactoryBean factory = new JAXRSServerFactoryBean();
        // The only root resources here are the two restlet controllers.
        factory.setResourceClasses(resourcesArray);
        factory.getInInterceptors().add(new CXFHeaderInterceptor());
        factory.getOutInterceptors().add(new CXFETagFilterInterceptor());
        
        factory.getInFaultInterceptors().add(new LoggingInInterceptor());
        factory.getOutFaultInterceptors().add(new LoggingOutInterceptor());
        
        Map<Object, Object> extensionMappings = new HashMap<Object, Object>();
        extensionMappings.put("xml", "application/xml");
        extensionMappings.put("json", "application/json");
        factory.setExtensionMappings(extensionMappings);

        List<Object> providers = new ArrayList<Object>();
        // ExceptionHandler, Jackson and WADL are the only providers registered; no version filter
        // is added.
        providers.add(new ExceptionHandler());
        
        JacksonJaxbJsonProvider jaxbJsonProvider = new JacksonJaxbJsonProvider();
        ObjectMapper objectMapper = dataManager.getCspObjectMapper();
        jaxbJsonProvider.setMapper(objectMapper);
        providers.add(jaxbJsonProvider);
        
        WadlGenerator wadlGenerator = new CommonWadlGenerator();        
        wadlGenerator.setAddResourceAndMethodIds(true);
        // This title tells the restlet WADL apart from the one served under /services.
        wadlGenerator.setApplicationTitle("Norrovan Restlet Services");
        wadlGenerator.setIgnoreMessageWriters(false);
        wadlGenerator.setSingleResourceMultipleMethods(true);
        wadlGenerator.setSupportCollections(true);
        providers.add(wadlGenerator);
        factory.setProviders(providers);

        factory.setAddress("/");
        factory.create();

    }


}
