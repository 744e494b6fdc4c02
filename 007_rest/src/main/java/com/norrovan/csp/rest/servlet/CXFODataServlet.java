/*
 * Starts a CXF JAX-RS servlet that serves OData. First, the producer-factory init parameter, when
 * present, is copied into a JVM system property. Then the parent is initialized with a config that
 * passes every call through, except that it supplies a default application class.
 */
package com.norrovan.csp.rest.servlet;

import com.norrovan.csp.common.base.util.ValidateAccess;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.cxf.jaxrs.servlet.CXFNonSpringJaxrsServlet;

@ValidateAccess
public class CXFODataServlet extends CXFNonSpringJaxrsServlet {
    /**
     * The same string is the servlet init parameter name and the system property key.
     */
    public static final String PARAM_ODATA_PRODUCER_FACTORY = "odata4j.producerfactory";

    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        String odataProducerFactory = servletConfig.getInitParameter(PARAM_ODATA_PRODUCER_FACTORY);
        if(odataProducerFactory != null){
            // A system property is JVM-wide, so another servlet configured with a different value
            // overwrites it.
            System.setProperty(PARAM_ODATA_PRODUCER_FACTORY, odataProducerFactory);
        }
        // The parent reads the application class from the servlet's own init parameters, which
        // cannot be set; this config gives the OData application where none is given.
        final ServletConfig config = servletConfig;
        super.init(new ServletConfig() {
            public String getServletName() {
                return config.getServletName();
            }

            public ServletContext getServletContext() {
                return config.getServletContext();
            }

            public Enumeration<String> getInitParameterNames() {
                return config.getInitParameterNames();
            }

            // Any other parameter, and an application class configured explicitly, is returned
            // unchanged.
            public String getInitParameter(String name) {
                String value = config.getInitParameter(name);
                return value == null && "javax.ws.rs.Application".equals(name)
                        ? "org.odata4j.producer.resources.DefaultODataApplication" : value;
            }
        });
    }

}
