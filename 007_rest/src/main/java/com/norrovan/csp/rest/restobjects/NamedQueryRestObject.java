/*
 * Read-only snapshot of an IQuery for REST output: the constructor copies the query's id, name,
 * referenced entity name, field names, query and report JSON specs and application id. After that,
 * only the application id can change, through its setter.
 */
package com.norrovan.csp.rest.restobjects;

import com.norrovan.csp.cmr.api.metadata.userschema.type.query.IQuery;
import com.norrovan.csp.common.base.util.ValidateAccess;

import java.io.Serializable;
import java.util.Collection;

@ValidateAccess
public class NamedQueryRestObject implements Serializable{
    
    
    private static final long serialVersionUID = -647709208161510909L;

    /**
     * Final and assigned only in the constructor, so an instance cannot be made without an IQuery;
     * there is no no-argument constructor.
     */
    protected final String id;
    
    protected String name;
    
    protected String refBOName;
    
    /**
     * Holds the collection the query returned; the constructor does not copy it.
     */
    protected Collection<String> fieldNames;
    
    protected String jsonQuerySpec;
    
    protected String jsonReportSpec;
    
    private String applicationId;
    

    /**
     * query must not be null, since every field is read from it.
     */
    public NamedQueryRestObject(IQuery query) {
        super();
        this.refBOName = query.getRefBOName();
        this.jsonQuerySpec = query.getJsonQuerySpec();
        this.jsonReportSpec = query.getJsonReportSpec();
        this.fieldNames = query.getFieldNames();
        this.name=query.getName();
        this.id = query.getId();
        this.applicationId = query.getApplicationId();
    }
    
    
    public String getId() {
        return id;
    }

    
    public String getName() {
        return name;
    }

    
    public String getRefBOName() {
        return refBOName;
    }

    
    public Collection<String> getFieldNames() {
        return fieldNames;
    }

    
    public String getJsonQuerySpec() {
        return jsonQuerySpec;
    }

    
    public String getJsonReportSpec() {
        return jsonReportSpec;
    }

    
    public String getApplicationId() {
        return applicationId;
    }
    
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }


    


}
