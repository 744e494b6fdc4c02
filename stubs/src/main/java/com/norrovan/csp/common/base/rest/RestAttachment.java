// Stand-in for the platform: one part of a multipart upload, as handed to a restlet.
package com.norrovan.csp.common.base.rest;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cxf.jaxrs.ext.multipart.Attachment;
import org.apache.cxf.jaxrs.ext.multipart.ContentDisposition;

public class RestAttachment {

	private final Attachment attachment;

	public RestAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	/** The file name from the Content-Disposition header, or null when there is none. */
	public String getFileName() {
		ContentDisposition cd = attachment.getContentDisposition();
		return cd == null ? null : cd.getFilename();
	}

	public String getContentType() {
		return attachment.getContentType() == null ? null : attachment.getContentType().toString();
	}

	public InputStream getInputStream() throws IOException {
		return attachment.getDataHandler().getInputStream();
	}
}
