package com.norrovan.csp.rest.servlet;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.data.api.DataManager;
import com.fasterxml.jackson.databind.InjectableValues;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Locale;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

@Provider
@Produces(MediaType.APPLICATION_JSON)
@ValidateAccess
public class ObjectMapperResolver implements ContextResolver<ObjectMapper> { 
  
	private final static DataManager dataManager = AppWorkManager.getDataManager();

    @Override 
    public ObjectMapper getContext(Class<?> type) {
        // The requested type is ignored. The mapper from the data manager is changed in place on
        // every call, with Locale.ROOT set as the injectable "locale" value, and then returned.
        ObjectMapper objectMapper = dataManager.getCspObjectMapper(); 
        
        Locale locale = Locale.ROOT;
        objectMapper.setInjectableValues(new InjectableValues.Std().addValue("locale",locale));
        
        return objectMapper;
    }

 


}
