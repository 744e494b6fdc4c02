/*
 * String constants naming request parameters: id and name pairs for enums, fields, relationships
 * and events, plus message name, role id, URL rule id, URL pattern, method, url, uri and custom.
 * The class declares nothing besides these constants.
 */
package com.norrovan.csp.rest.util;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.data.api.FieldParameter;

@ValidateAccess
public class RequestParameter implements FieldParameter
{
  public static final String REQUEST_PARAM_CUSTOM = "custom";  
  public static final String REQUEST_PARAM_ENUM_ID = "enumId";  
  public static final String REQUEST_PARAM_ENUM_NAME = "enumName"; 
  public static final String REQUEST_PARAM_FIELD_ID = "fieldId";  
  public static final String REQUEST_PARAM_FIELD_NAME = "fieldName"; 
  public static final String REQUEST_PARAM_RELATIONSHIP_ID = "relationshipId";  
  public static final String REQUEST_PARAM_RELATIONSHIP_NAME = "relationshipName";  
  public static final String REQUEST_PARAM_EVENT_ID = "eventId";  
  public static final String REQUEST_PARAM_EVENT_NAME = "eventName";  
  public static final String REQUEST_PARAM_MESSAGE_NAME = "messageName";  
  public static final String REQUEST_PARAM_ROLE_ID = "roleId";  
  public static final String REQUEST_PARAM_URLRULE_ID = "urlRuleId";  
  public static final String REQUEST_PARAM_URL_PATTERN = "urlPattern"; 
  public static final String REQUEST_PARAM_METHOD = "method";  
  public static final String REQUEST_PARAM_URL = "url";
  public static final String REQUEST_PARAM_URI = "uri";
}
