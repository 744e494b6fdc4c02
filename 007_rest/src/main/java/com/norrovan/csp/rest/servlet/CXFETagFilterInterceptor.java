/*
 * Tags a successful GET result with an MD5 entity tag and answers a matching If-None-Match with
 * 304 Not Modified. The $select field filter runs first, so the hash covers the trimmed result.
 * The single result object, or the entity of a 200 Response, is serialized with the shared
 * ObjectMapper and the JSON text is hashed. When the tags differ, the hash and any tag the
 * resource set are written to the protocol headers, and the result becomes a 200 response whose
 * body is that JSON. Anything else passes through unchanged.
 */
package com.norrovan.csp.rest.servlet;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.util.CspLogLevel;
import com.norrovan.csp.common.base.util.ExceptionUtils;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.data.api.DataManager;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.cxf.jaxrs.impl.MetadataMap;
import org.apache.cxf.jaxrs.impl.ResponseImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageContentsList;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ValidateAccess
public class CXFETagFilterInterceptor extends AbstractPhaseInterceptor<Message> {
    /**
     * Supplies the ObjectMapper used for hashing; looked up once when the class loads.
     */
    private static final DataManager dataManager = AppWorkManager.getDataManager();
    private static final Logger logger = LoggerFactory
            .getLogger(CXFETagFilterInterceptor.class);

    public CXFETagFilterInterceptor() {
        // POST_LOGICAL on the outbound chain still sees the resource's return value in the
        // contents list, before it is written out.
        super(Phase.POST_LOGICAL);
    }

    @Override
    public void handleMessage(Message message) {
        (new CXFFieldFilter()).handleMessage(message);
        if (message.getContent(Object.class) != null) {
            return;
        }

        HttpServletRequest request = (HttpServletRequest) message.getExchange()
                .getInMessage().get("HTTP.REQUEST");
        if (!(request.getMethod().equals("GET"))) {
            return;
        }

        if (request.getHeader("If-None-Match") == null) {
            return;
        }

        String requestetag = request.getHeader("If-None-Match");
        // The client echoes the tag this interceptor sends, the hash then a space then the
        // resource's tag, so only the first part is compared: "ab12 v7" compares "ab12".
        String[] requestetagarray = requestetag.split(" ");
        if (requestetagarray.length > 1) {
            requestetag = requestetagarray[0];
        }

        String etag = "";

        MessageContentsList objs = MessageContentsList.getContentsList(message);

        if ((objs != null) && (objs.size() == 1)) {
            Object obj = objs.get(0);
            Object jsonObj = obj;
            if (obj instanceof ResponseImpl) {
                int statusCode = ((ResponseImpl) obj).getStatus();
                // Null when the resource set no ETag, which leaves the bare hash as the outgoing
                // tag.
                etag = ((ResponseImpl) obj).getHeaderString("ETag");
                // Non-200 responses keep their own status and body and get no tag.
                if (statusCode != Status.OK.getStatusCode()) {
                    return;
                }
                jsonObj = ((ResponseImpl) obj).getEntity();
            }

            try {
                ObjectMapper objectMapper = dataManager.getCspObjectMapper();
                String objstring = objectMapper.writeValueAsString(jsonObj);

                // The tag depends only on the JSON text, so equal content gives an equal tag
                // across requests.
                String md5 = DigestUtils.md5Hex(objstring);

                if ((requestetag.equals(""))
                        || (!(md5.equals(requestetag)))) {
                    MetadataMap headersMap = (MetadataMap) (message
                            .get(Message.PROTOCOL_HEADERS));
                    if (headersMap == null) {
                        headersMap = new MetadataMap();
                    }

                    String newetag = md5;
                    if (etag != null) {
                        newetag = md5 + " " + etag;
                    }

                    headersMap.add("ETag", newetag);

                    message.put(Message.PROTOCOL_HEADERS, headersMap);
                    // The body is the already-serialized string, so the bytes sent are the bytes
                    // hashed.
                    Response resp = Response.ok(objstring).build();
                    obj = objs.remove(0);
                    objs.add(resp);
                } else {
                    Response resp = Response.status(Status.NOT_MODIFIED).build();
                    obj = objs.remove(0);
                    objs.add(resp);
                }
            } catch (JsonProcessingException e) {
                // On a serialization error the original result goes out unchanged and untagged.
                ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.ERROR);
            }
        }
    }

}
