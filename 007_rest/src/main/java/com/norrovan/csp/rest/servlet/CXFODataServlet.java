package com.norrovan.csp.rest.servlet;

import com.norrovan.csp.common.base.util.ValidateAccess;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.cxf.jaxrs.servlet.CXFNonSpringJaxrsServlet;

@ValidateAccess
public class CXFODataServlet extends CXFNonSpringJaxrsServlet {
    public static final String PARAM_ODATA_PRODUCER_FACTORY = "odata4j.producerfactory";

    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        String odataProducerFactory = servletConfig.getInitParameter(PARAM_ODATA_PRODUCER_FACTORY);
        if(odataProducerFactory != null){
            // The value is copied to a JVM-wide system property. If the init parameter is absent,
            // any existing property value is kept.
            System.setProperty(PARAM_ODATA_PRODUCER_FACTORY, odataProducerFactory);
        }
        // This is set before super.init so that initialization reads it. setInitParameter leaves
        // an already present value unchanged.
        servletConfig.getServletContext().setInitParameter("javax.ws.rs.Application", "org.odata4j.producer.resources.DefaultODataApplication");
        super.init(servletConfig);
    }

}
