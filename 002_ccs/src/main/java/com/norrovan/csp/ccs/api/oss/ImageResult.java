/*
 * Data holder for an image conversion result: a boolean file flag and a list of Boolean values.
 */
package com.norrovan.csp.ccs.api.oss;

import java.util.List;

public class ImageResult {
	private boolean file;
	private List<Boolean> version;
	
	public boolean isFile() {
		return file;
	}
	public void setFile(boolean file) {
		this.file = file;
	}
	public List<Boolean> getVersion() {
		return version;
	}
	public void setVersion(List<Boolean> version) {
		this.version = version;
	}
}
