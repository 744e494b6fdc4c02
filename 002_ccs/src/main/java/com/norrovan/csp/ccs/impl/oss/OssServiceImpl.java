/*
 * Implements OssService by delegating its storage calls to one HttpOssService and adapting the
 * outcome. Bucket creation, upload and delete catch CcsException, log its message and return
 * false, while getBucket, downLoadFile and the image conversions log and rethrow it. Image
 * conversion first flattens the list of version lists into one string, which HttpOssService sends
 * as a request header, and then parses the JSON reply with fastjson.
 */
package com.norrovan.csp.ccs.impl.oss;

import com.alibaba.fastjson.JSON;
import com.norrovan.csp.ccs.api.common.CcsException;
import com.norrovan.csp.ccs.api.oss.Bucket;
import com.norrovan.csp.ccs.api.oss.ImageResult;
import com.norrovan.csp.ccs.api.oss.OssService;
import com.norrovan.csp.ccs.impl.common.Constants;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>文件服务商接口实现</pre>
 */
public class OssServiceImpl implements OssService {
	private static Logger logger = LoggerFactory.getLogger(OssServiceImpl.class);
	
	/**
	 * All operations go through this single client, so they share its timeout and its per-instance
	 * request state.
	 */
	private HttpOssService httpOssService = new HttpOssService();
	@Override
	public boolean createPublicBucket() throws CcsException {
		try {
			// The server's reply text is ignored; only whether a CcsException was thrown decides
			// the result.
			httpOssService.createPublicBucket();
		} catch (CcsException e) {
			logger.error(e.getMessage());
			return false;
		}
		return true;
	}
	@Override
	public boolean createPrivateBucket() throws CcsException {
		try {
			httpOssService.createPrivateBucket();
		} catch (CcsException e) {
			logger.error(e.getMessage());
			return false;
		}
		return true;
	}
	@Override
	public Bucket getBucket() throws CcsException {
		try {
			// fastjson maps the reply JSON onto Bucket.
			return JSON.parseObject(httpOssService.getBucket(),Bucket.class);
		} catch (CcsException e) {
			logger.error(e.getMessage());
			throw e;
		}
	}
	@Override
	public String getBucketName() {
		return httpOssService.getBucketName();
	}
	@Override
	public boolean uploadFile(String path, File _file) {
		try {
			// Returns false on any CcsException, including a non-200 reply or a missing local
			// file.
			httpOssService.writeFile(path, _file);
		} catch (CcsException e) {
			logger.error(e.getMessage());
			return false;
		}
		return true;
	}
	@Override
	public boolean uploadFile(String path, InputStream is) {
		try {
			// An I/O failure of the upload arrives as CcsException, so this method returns false.
			httpOssService.writeFile(path, is);
		} catch (CcsException e) {
			logger.error(e.getMessage());
			return false;
		}
		return true;
	}
	@Override
	public void downLoadFile(String path, File downLoadFile) throws CcsException {
		try {
			// An IOException during the transfer arrives here as CcsException.
			httpOssService.readFile(path, downLoadFile);
		} catch (CcsException e) {
			logger.error(e.getMessage());
			throw e;
		}
		return ;
	}
	@Override
	public boolean deleteFile(String path) {
		try {
			httpOssService.deleteFile(path);
		} catch (CcsException e) {
			logger.error(e.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public ImageResult convertImageFile(String sourceImageFilePath, File soureImageFile, List<List<String>> version) {
		String results =_convertImageFile(sourceImageFilePath,soureImageFile,version);
		if (results == null) {
			return null;
		}
		return JSON.parseObject(results,ImageResult.class);
	}

	@Override
	public ImageResult convertImageFile(String sourceImageFilePath, InputStream is, List<List<String>> version) {
		String results =_convertImageFile(sourceImageFilePath,is,version);
		if (results == null) {
			return null;
		}
		return JSON.parseObject(results,ImageResult.class);
	}

	@Override
	public List<Boolean> convertImageFile(String sourceImageFilePath, List<List<String>> version) {
		// A null source converts the already stored file through writeImage(path, version). The
		// reply's "version" array of booleans is copied into a new list, and an absent array
		// yields an empty list.
		String results =_convertImageFile(sourceImageFilePath,null,version);
		List<Boolean> list = new ArrayList<Boolean>();
		if (results == null) {
			return list;
		}

		Map<String,List<Boolean>> map = JSON.parseObject(results,Map.class);
		List<Boolean> rlist = map.get("version");
		if (rlist == null) {
			return list;
		}
		for (int i=0;i<rlist.size();i++) {
			list.add(rlist.get(i));
		}
		return list;
	}

	private String _convertImageFile(String sourceImageFilePath, Object soureImageFile, List<List<String>> version) {
		String versionStr = "";
		// Each inner list becomes Arrays.toString output, and the results are joined with ';' and
		// stripped of spaces: [[100, 80], [50]] gives "[100, 80];[50]" and then "[100,80];[50]".
		// Spaces inside values are removed too, and an empty outer list gives an empty string.
		for (int i = 0; i < version.size(); i++) {
			versionStr += Arrays.toString(version.get(i).toArray());
			if(i != version.size() -1){
				versionStr += ";";
			}
		}
		versionStr = versionStr.replaceAll(" +", "");
		String results = null;
		try {
			if (soureImageFile == null) {//调用writeImage(String path, String version)重载方法
				results = httpOssService.writeImage(sourceImageFilePath,versionStr);
			} else if (soureImageFile instanceof File) {
				results = httpOssService.writeImage(sourceImageFilePath,(File) soureImageFile,versionStr);
			} else if (soureImageFile instanceof InputStream) {
				results = httpOssService.writeImage(sourceImageFilePath,(InputStream) soureImageFile,versionStr);
			} else {
				// Any other source type is rejected with a CcsException, which is logged and
				// rethrown like transport failures.
				throw new CcsException("soureImageFile must be File or InputStream");
			}
		} catch (CcsException e) {
			logger.error(e.getMessage());
			throw e;
		}
		return results;
	}

	@Override
	public String getStaticHostUrl() {
		// Returns the configured static host constant without contacting the server.
		return Constants.URL_OSS_STATIC_HOST;
	}

}
