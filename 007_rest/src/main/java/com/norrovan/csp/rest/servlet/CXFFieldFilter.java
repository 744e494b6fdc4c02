/*
 * Trims GET results to the fields named by the $select query parameter. The selection is split
 * into tokens, and the result is converted by the shared ObjectMapper into nested LinkedHashMaps
 * and ArrayLists; for a 200 Response, its entity is converted instead. filterMap and filterList
 * then walk that tree. At each level getMatchedList decides which keys or list positions a token
 * keeps and collects the "/"-separated remainder to apply one level down. The filtered structure
 * replaces the single item in the message contents list, and getFilterdObject applies the same
 * filtering outside the CXF chain.
 */
package com.norrovan.csp.rest.servlet;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.data.api.DataManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.cxf.jaxrs.impl.ResponseImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageContentsList;

@ValidateAccess
public class CXFFieldFilter {
    private static final DataManager dataManager = AppWorkManager.getDataManager();

    /**
     * Blank or null input yields an empty list, which every caller treats as "no filtering"; token
     * boundaries are decided by SelectTokenizer.
     */
    private List<String> getTokenSet(String str, String separator) {
        List<String> tokenList = new ArrayList<String>();

        if ((str != null) && (str.trim().length() > 0)) {
            SelectTokenizer st = new SelectTokenizer(str.trim());
            while (st.hasMoreTokens()) {
                tokenList.add(st.nextToken());
            }
        }
        return tokenList;
    }

    /**
     * Going through a JsonNode applies the ObjectMapper's serialization rules, so tokens must
     * match JSON property names, and nested values become LinkedHashMap, ArrayList or scalars.
     */
    private LinkedHashMap<String, Object> objToMap(Object obj,
            List<String> selectSet) {
        LinkedHashMap<String, Object> entityObjectMap = new LinkedHashMap<String, Object>();

        ObjectMapper mapper = dataManager.getCspObjectMapper();
        JsonNode currentNode = mapper.valueToTree(obj);
        // A plain string, number or array has no fields to select: null leaves it as it is.
        if (currentNode != null && !currentNode.isObject()) {
            return null;
        }
        // When no tree is produced, the empty map is filtered and returned instead.
        if (currentNode != null) {
            entityObjectMap = mapper.convertValue(currentNode,
                    entityObjectMap.getClass());
        }

        entityObjectMap = filterMap(entityObjectMap, selectSet);

        return entityObjectMap;
    }

    /**
     * Same conversion for list results; elements are then picked by position in filterList.
     */
    private List<Object> objToList(Object obj, List<String> selectSet) {
        ArrayList<Object> entityObjectList = new ArrayList<Object>();

        ObjectMapper mapper = dataManager.getCspObjectMapper();
        JsonNode currentNode = mapper.valueToTree(obj);
        if (currentNode != null) {
            entityObjectList = mapper.convertValue(currentNode,
                    entityObjectList.getClass());
        }
        entityObjectList = filterList(entityObjectList, selectSet);

        return entityObjectList;
    }

    /**
     * Returns whether any condition keeps the given key or decimal list position, and appends the
     * text after the first "/" of each keeping condition to subConditions. Example: conditions
     * ["name", "items/(0,2)/id"] and value "items" return true and add "(0,2)/id"; then value "0"
     * against ["(0,2)/id"] gives precondition "0,2", matches "0" and adds "id".
     */
    private boolean getMatchedList(List<String> conditions, String value,
            List<String> subConditions) {
        boolean match = false;
        for (String conditionStr : conditions) {
            String preCondition = conditionStr;

            // The test is > 0, so a leading "/" is not a separator and "/x" is compared whole.
            if (conditionStr.indexOf('/') > 0) {
                preCondition = conditionStr.substring(0,
                        conditionStr.indexOf('/'));
            }

            // The wildcard keeps every value, and its sub-path still applies to each of them.
            if (preCondition.equals("*")) {
                match = true;

                if (conditionStr.indexOf('/') > 0) {
                    subConditions.add(conditionStr
                            .substring(conditionStr.indexOf('/') + 1));
                }
                continue;
            }

            // Only the text inside the parentheses counts: "x(a,b)y" is reduced to "a,b".
            if (preCondition.indexOf('(') >= 0) {
                preCondition = preCondition.substring(preCondition.indexOf('(') + 1);
                if (preCondition.indexOf(')') >= 0) {
                    preCondition = preCondition.substring(0, preCondition.indexOf(')'));
                }
            }
            // Choices are trimmed before comparing, but the value is not; if several conditions
            // keep a value, each adds its own sub-path.
            String[] orConditions = preCondition.split(",");
            for (String orCondition : orConditions) {
                if (orCondition.trim().equals(value)) {
                    match = true;
                    if (conditionStr.indexOf('/') > 0) {
                        subConditions.add(conditionStr.substring(conditionStr
                                .indexOf('/') + 1));
                    }
                }
            }
        }

        return match;
    }

    /**
     * Removes, in place, each entry no condition keeps; an empty selection returns the map
     * untouched.
     */
    private LinkedHashMap<String, Object> filterMap(
            LinkedHashMap<String, Object> entityObjectMap,
            List<String> selectSet) {

        if (selectSet.size() > 0) {
            Iterator<Entry<String, Object>> entryIter = entityObjectMap
                    .entrySet().iterator();
            while (entryIter.hasNext()) {
                Entry<String, Object> entry = entryIter.next();
                List<String> subConditions = new ArrayList<String>();
                boolean match = getMatchedList(selectSet, entry.getKey(),
                        subConditions);

                if (!match) {
                    entryIter.remove();
                }

                // Sub-paths are collected only on a match, so removed entries are never descended
                // into; "address/city" keeps "address" and filters its value with ["city"].
                if (subConditions.size() > 0) {
                    if ((entry.getValue() != null)
                            && (entry.getValue() instanceof LinkedHashMap<?, ?>)) {
                        LinkedHashMap<String, Object> newValue = filterMap(
                                (LinkedHashMap<String, Object>) entry.getValue(),
                                subConditions);
                        entry.setValue(newValue);
                    } else if ((entry.getValue() != null)
                            && (entry.getValue() instanceof ArrayList<?>)) {
                        ArrayList<Object> newValue = filterList(
                                (ArrayList<Object>) entry.getValue(),
                                subConditions);
                        entry.setValue(newValue);
                    }

                }
            }
        }

        return entityObjectMap;
    }
    
    /**
     * Builds a new list of the elements whose zero-based position is selected: ["(1,3)"] on
     * [a,b,c,d] gives [b,d]. An empty selection returns the same list object.
     */
    private ArrayList<Object> filterList(ArrayList<Object> entityObjectList,
            List<String> selectSet) {
        ArrayList<Object> filteredArray = new ArrayList<Object>();
        if (selectSet.size() == 0) {
            return entityObjectList;
        }
        
        if (selectSet.size() > 0) {
            Iterator<Object> entryIter = entityObjectList
                    .iterator();
            // Positions are compared as decimal strings, so "01" does not select position 1.
            Integer index = 0;
            while (entryIter.hasNext()) {
                Object entry = entryIter.next();
                List<String> subConditions = new ArrayList<String>();
                boolean match = getMatchedList(selectSet, index.toString(),
                        subConditions);
                index = index + 1;
                if(match) {
                    if (subConditions.size() > 0) {
                        if ((entry != null)
                                && (entry instanceof LinkedHashMap<?, ?>)) {
                            LinkedHashMap<String, Object> newValue = filterMap(
                                    (LinkedHashMap<String, Object>) entry,
                                    subConditions);
                            filteredArray.add(newValue);
                        } else if ((entry != null)
                                && (entry instanceof ArrayList<?>)) {
                            ArrayList<Object> newValue = filterList(
                                    (ArrayList<Object>) entry,
                                    subConditions);
                            filteredArray.add(newValue);
                        } else {
                            filteredArray.add(entry);
                        }

                    } else {
                        filteredArray.add(entry);
                    }
                }
            }
        }

        return filteredArray;       
    }

    /**
     * Also called directly by the ETag interceptor. Results whose content is already set, and
     * requests that are not GET in any letter case, are left alone.
     */
    public void handleMessage(Message message) {
        if (message.getContent(Object.class) != null) {
            return;
        }

        HttpServletRequest request = (HttpServletRequest) message.getExchange()
                .getInMessage().get("HTTP.REQUEST");

        if (!request.getMethod().equalsIgnoreCase("GET")) {
            return;
        }

        // When $select is repeated, only its first value counts.
        Map<String, String[]> paramMap = request.getParameterMap();

        String[] selects = paramMap.get("$select");

        List<String> selectSet = new ArrayList<String>();

        if ((selects != null) && (selects.length > 0)) {
            String select = selects[0];
            selectSet = getTokenSet(select, ",");
        }

        if ((selectSet != null) && (selectSet.size() > 0)) {
            MessageContentsList objs = MessageContentsList
                    .getContentsList(message);

            if ((objs != null) && (objs.size() == 1)) {
                Object obj = objs.get(0);

                if (obj instanceof ResponseImpl) {
                    int statusCode = ((ResponseImpl) obj).getStatus();
                    // Error and other non-200 responses are sent as they are.
                    if (statusCode != Status.OK.getStatusCode()) {
                        return;
                    }

                    Response resp = null;
                    Object entity = ((ResponseImpl) obj).getEntity();
                    // List entities are filtered by index; any other entity is filtered as a map.
                    // The replacement response carries the filtered entity with the status and
                    // headers of the resource's response.
                    if(entity != null && entity instanceof List<?>) {
                        List<Object> filteredArray = objToList(entity, selectSet);
                        resp = Response.fromResponse((ResponseImpl) obj).entity(filteredArray).build();
                    } else {
                        LinkedHashMap<String, Object> entityObjectMap = objToMap(
                                ((ResponseImpl) obj).getEntity(), selectSet);
                        // An entity that is not a JSON object leaves the response untouched.
                        if (entityObjectMap == null) {
                            return;
                        }
                        resp = Response.fromResponse((ResponseImpl) obj).entity(entityObjectMap).build();
                    }
                    obj = objs.remove(0);
                    objs.add(resp);
                } else if (obj instanceof List<?>) {
                    List<Object> filteredArray = objToList(obj, selectSet);
                    obj = objs.remove(0);
                    objs.add(filteredArray);
                } else {
                    LinkedHashMap<String, Object> entityObjectMap = objToMap(
                            obj, selectSet);
                    if (entityObjectMap == null) {
                        return;
                    }
                    obj = objs.remove(0);
                    objs.add(entityObjectMap);
                }
            }
        }
    }
    
    /**
     * Dispatches as handleMessage does: a list is filtered by position, anything else as a map,
     * which comes back null for values that are not JSON objects. A null or empty selection
     * returns the object unchanged.
     */
    public Object getFilterdObject(Object obj, List<String> selectSet) {
    	if ((selectSet != null) && (selectSet.size() != 0)) {
    		if(obj instanceof List<?>)
    			return objToList(obj, selectSet);
    		else
    			return objToMap(obj, selectSet);
    	} else {
    		return obj;
    	}
    }
}
