package com.norrovan.csp.rest.servlet;

import com.norrovan.csp.common.base.util.ValidateAccess;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

@ValidateAccess
public class CXFHeaderInterceptor extends AbstractPhaseInterceptor<Message> {
	public CXFHeaderInterceptor() {
		super(Phase.RECEIVE);
	}

	@Override
	public void handleFault(Message message) {
		// Faults pass through without header changes.
		return;
	}

	@Override
	public void handleMessage(Message message) {

		Map<String, List<String>> headers = (Map<String, List<String>>) message
				.get(Message.PROTOCOL_HEADERS);
		if (headers == null) {
			// A case-insensitive map lets "accept" and "Accept" find the same entry, as HTTP
			// header names require.
			headers = new TreeMap<String, List<String>>(
					String.CASE_INSENSITIVE_ORDER);
		}
		if (headers.get("Accept") == null) {
			headers.put("Accept", Arrays.asList("application/json"));
		} else if (headers.get("Accept").size() == 0) {
			headers.get("Accept").add("application/json");
		} else if (headers.get("Accept").size() == 1 && headers.get("Accept").get(0).equals("*/*")) {
			headers.get("Accept").set(0, "application/json");
		}else {
			List<String> accepts = headers.get("Accept");
			boolean acceptJson = false;
			for(String s:accepts){
				if(s.equalsIgnoreCase("application/json")){
					acceptJson = true;
					break;
				}
			}
			if(!acceptJson){
				String s = headers.get("Accept").get(0);
				// Prefixing the first value keeps the list length: ["text/xml"] becomes
				// ["application/json,text/xml"].
				s = "application/json," + s;
				headers.get("Accept").set(0, s);				
			}
		}

		if (headers.get("Content-Type") == null || headers.get("Content-Type").size() == 0) {
			headers.put("Content-Type", Arrays.asList("application/json"));
		}else if(headers.get("Content-Type").size() == 1){
			String contentType = headers.get("Content-Type").get(0);
			if(contentType == null || contentType.equals("null")){
				headers.put("Content-Type", Arrays.asList("application/json"));
			}
		}

		
		message.put(Message.PROTOCOL_HEADERS, headers);
	}
}
