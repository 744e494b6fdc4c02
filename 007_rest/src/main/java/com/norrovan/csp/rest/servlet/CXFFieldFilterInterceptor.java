/*
 * Applies $select field filtering to GET results as a standalone CXF interceptor. The parameter is
 * split on commas, and each token keeps a key it equals exactly, or every key when it is "*". Text
 * after the first "/" is applied one level down, to nested maps only. A list result is filtered
 * element by element: each element is converted to a map and trimmed with the whole selection, so
 * positions are never selected. The filtered value replaces the single item in the message
 * contents list. When the resource returned a Response, the value is wrapped in a copy of that
 * Response.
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
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.cxf.jaxrs.impl.ResponseImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageContentsList;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

@ValidateAccess
public class CXFFieldFilterInterceptor extends AbstractPhaseInterceptor<Message> {
    /**
     * Supplies the ObjectMapper for the map conversion; looked up once when the class loads.
     */
    private static final DataManager dataManager = AppWorkManager.getDataManager();

    public CXFFieldFilterInterceptor() {
        // POST_LOGICAL on the outbound chain sees the resource's return value before it is written
        // out.
        super(Phase.POST_LOGICAL);
    }

    /**
     * StringTokenizer treats each separator character as a delimiter and drops empty tokens, so
     * "a,,b" gives ["a","b"]. Spaces are kept, so "a, b" gives "a" and " b", and " b" then matches
     * no key.
     */
    private List<String> getTokenSet(String str, String separator) {
        List<String> tokenList = new ArrayList<String>();

        if ((str != null) && (str.trim().length() > 0)) {
            StringTokenizer st = new StringTokenizer(str.trim(), separator);
            while (st.hasMoreElements()) {
                tokenList.add(st.nextElement().toString());
            }
        }
        return tokenList;
    }

    /**
     * The value must serialize to a JSON object, since the tree is converted to a map; property
     * names follow the ObjectMapper's serialization rules.
     */
    private LinkedHashMap<String, Object> objToMap(Object obj,
            List<String> selectSet) {
        LinkedHashMap<String, Object> entityObjectMap = new LinkedHashMap<String, Object>();

        ObjectMapper mapper = dataManager.getCspObjectMapper();
        JsonNode currentNode = mapper.valueToTree(obj);
        if (currentNode != null) {
            entityObjectMap = mapper.convertValue(currentNode,
                    entityObjectMap.getClass());
        }

        entityObjectMap = filterMap(entityObjectMap, selectSet);

        return entityObjectMap;
    }

    private boolean getMatchedList(List<String> conditions, String value,
            List<String> subConditions) {
        boolean match = false;
        for (String conditionStr : conditions) {
            String preCondition = conditionStr;

            // A leading "/" is not a separator, because the test is > 0.
            if (conditionStr.indexOf('/') > 0) {
                preCondition = conditionStr.substring(0,
                        conditionStr.indexOf('/'));
            }

            if (preCondition.equals("*")) {
                match = true;

                if (conditionStr.indexOf('/') > 0) {
                    subConditions.add(conditionStr
                            .substring(conditionStr.indexOf('/') + 1));
                }

                continue;
            }

            if (preCondition.equals(value)) {
                match = true;
                if (conditionStr.indexOf('/') > 0) {
                    subConditions.add(conditionStr.substring(conditionStr
                            .indexOf('/') + 1));
                }
            }
        }

        return match;
    }

    /**
     * Removes non-matching entries in place; an empty selection returns the map as it is.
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

                // Sub-paths exist only for kept keys. A list value is kept whole even when a
                // sub-path names it.
                if (subConditions.size() > 0) {
                    if ((entry.getValue() != null)
                            && (entry.getValue() instanceof LinkedHashMap<?, ?>)) {
                        LinkedHashMap<String, Object> newValue = filterMap(
                                (LinkedHashMap<String, Object>) entry.getValue(),
                                subConditions);
                        entry.setValue(newValue);
                    }
                }
            }
        }

        return entityObjectMap;
    }

    /**
     * Every element gets the full selection: "id" on a list of objects leaves each object with
     * only its id. Each element must itself be a JSON object.
     */
    private List<Map<String, Object>> filterList(List<Object> dataList,
            List<String> selectSet) {
        List<Map<String, Object>> filteredList = new ArrayList<Map<String, Object>>();

        for (Object data : dataList) {
            LinkedHashMap<String, Object> entityObjectMap = objToMap(data,
                    selectSet);
            filteredList.add(entityObjectMap);
        }

        return filteredList;
    }

    @Override
    public void handleMessage(Message message) {
        // Content already set as an Object means the body is supplied another way.
        if (message.getContent(Object.class) != null) {
            return;
        }

        HttpServletRequest request = (HttpServletRequest) message.getExchange()
                .getInMessage().get("HTTP.REQUEST");

        // Only GET, in any letter case, is filtered.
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

                    if (((ResponseImpl) obj).getEntity() instanceof java.util.List<?>) {
                        List<Object> objList = (List<Object>) ((ResponseImpl) obj)
                                .getEntity();
                        List<Map<String, Object>> filteredList = filterList(
                                objList, selectSet);

                        // The replacement response carries the filtered entity with the status and
                        // headers of the resource's response.
                        Response resp = Response.fromResponse((ResponseImpl) obj).entity(filteredList).build();
                        obj = objs.remove(0);
                        objs.add(resp);
                    } else {
                        LinkedHashMap<String, Object> entityObjectMap = objToMap(
                                ((ResponseImpl) obj).getEntity(), selectSet);

                        Response resp = Response.fromResponse((ResponseImpl) obj).entity(entityObjectMap).build();

                        obj = objs.remove(0);
                        objs.add(resp);

                    }
                } else if (obj instanceof List<?>) {
                    // A bare list result is replaced by the filtered list directly, without a
                    // Response wrapper.
                    List<Object> dataList = (List<Object>) obj;
                    List<Map<String, Object>> filteredList = filterList(
                            dataList, selectSet);
                    obj = objs.remove(0);
                    objs.add(filteredList);
                } else {
                    LinkedHashMap<String, Object> entityObjectMap = objToMap(
                            obj, selectSet);
                    obj = objs.remove(0);
                    objs.add(entityObjectMap);
                }
            }
        }
    }
}
