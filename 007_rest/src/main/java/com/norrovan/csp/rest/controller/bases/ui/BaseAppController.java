/*
 * Exposes REST endpoints under the enterprise's application for reading locale and version data
 * and for sending uploaded or cropped images and files to OSSUtil. The image upload and
 * crop-upload endpoints share getImageInputStream, which picks a single multipart part to upload.
 * uploadFile runs its own stricter version of that scan. Upload results are returned either as a
 * fastjson string or as a map holding the OSSUtil result under "data".
 */
package com.norrovan.csp.rest.controller.bases.ui;

import com.alibaba.fastjson.JSON;
import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServerException;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.util.Pair;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.BaseController;
import com.norrovan.csp.ui.util.OSSUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

import org.apache.cxf.jaxrs.ext.multipart.Attachment;

/**
 * App相关控制器.
 */
@ValidateAccess
public class BaseAppController extends BaseController {

	/**
	 * 获取本地化语言.
	* @return	语言代码
	 */
	@GET
	@Path("/locale")
	public String getLocale() {
		// Locale.getLanguage gives only the language code of the enterprise locale, e.g. "en" for
		// an en_US locale, without the country part.
		return appMetadataManager.getEnterprise().getLocale().getLanguage();
	}
	
	/**
	 * 获取版本号.
	 * @return 应用版本号（Schema）、应用版本号（Web）、当前企业的集团（csp）版本、当前企业的全局（gs）版本
	 * @throws ServiceAppException 
	 * @throws ServerException 
	 */
	@GET
	@Path("/versions")
	public Map<String, String> getAppVersions() throws ServiceAppException, ServerException {
		// LinkedHashMap keeps insertion order, so the serialized keys come out in the order they
		// are put below.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("appSchemaVersion", appMetadataManager.getApplication().getVersion());
		map.put("appWebAppVersion", AppWorkManager.getWebAppVersion());
		map.put("cspVersion", appMetadataManager.getEnterprise().getCspVersion());
		map.put("gsVersion", appMetadataManager.getEnterprise().getGlobalSchemaVersion());
		
		return map;
	}
	
	/**
	 * 上传图片，以流（stream）方式传送，一次只能上传一个文件.
	 * @param atts
	 * @return 返回上传结果的Json字符串，包含resourceHost与resourcePath
	 * <ul>
	 * <li>resourceHost表示文件存储的主机</li>
	 * <li>resourcePath存储路径</li>
	 * </ul>
	 * 
	 * @throws ServerException
	 * @throws IOException
	 * @throws ServiceAppException 
	 */
	@POST
	@Path("/uploadImage")
	@Consumes({ MediaType.MULTIPART_FORM_DATA })
	@Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public String uploadImage(List<Attachment> atts)
			throws ServerException, IOException, ServiceAppException {

		// Fails with UPLOAD_FILE_NOT_FOUND before any OSS call when no part qualifies as an image.
		Pair<String, InputStream> pair = getImageInputStream(atts);

		// Pair A holds the part's filename and B its content stream, both handed straight to
		// OSSUtil.
		Map<String, Object> map = OSSUtil.uploadImage(pair.getA(), pair.getB());
		return JSON.toJSONString(map);
	}
	
	private Pair<String, InputStream> getImageInputStream(List<Attachment> atts) throws IOException{
		
		String filename = null;
		InputStream is = null;
		
		for (int i = 0; i < atts.size(); i++) {
			Attachment att = atts.get(i);
			MediaType mediaType = att.getContentType();
			// The octet-stream test compares the whole media type text, parameters included, while
			// the image test looks only at the top-level type, case-insensitively.
			if ("application/octet-stream".equals(mediaType.toString()) || mediaType.getType().toLowerCase().equals("image")) {
                // The filename comes from the Content-Disposition "filename" parameter and is null
                // when that parameter is absent.
                filename = att
						.getContentDisposition().getParameter("filename");
				is = att.getDataHandler().getInputStream();
				// Stopping here keeps the first match, so only one file is uploaded per request.
				break;
			}
		}
		if (is == null) {
			throw new ServiceAppException(
					RestMessageIdEnum.UPLOAD_FILE_NOT_FOUND);
		}
		
		return new Pair<String, InputStream>(filename, is);
	}

	/**
	 * Unlike getImageInputStream, this accepts only parts typed exactly application/octet-stream,
	 * so an image/png part is skipped and can lead to UPLOAD_FILE_NOT_FOUND.
	 */
	@POST
	@Path("/uploadFile")
	@Consumes({ MediaType.MULTIPART_FORM_DATA })
	@Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public String uploadFile(List<Attachment> atts)
			throws ServerException, IOException, ServiceAppException {

		String filename = null;
		InputStream is = null;
		for (int i = 0; i < atts.size(); i++) {
			Attachment att = atts.get(i);
			MediaType mediaType = att.getContentType();
			if ("application/octet-stream".equals(mediaType.toString())) {
				filename = att
						.getContentDisposition().getParameter("filename");
				is = att.getDataHandler().getInputStream();
				break;
			}
		}
		if (is == null) {
			throw new ServiceAppException(
					RestMessageIdEnum.UPLOAD_FILE_NOT_FOUND);
		}
		
		Map<String, Object> map = OSSUtil.uploadFile(filename, is);
		return JSON.toJSONString(map);
	}
	
	/**
	 * 截取图片.
	 * 查询参数：
	 * <ul>
	 * <li>url 源文件url</li>
	 * <li>x 截取图片起始点x</li>
	 * <li>y 截取图片起始点y</li>
	 * <li>width 截取图片的长</li>
	 * <li>height 截取图片的宽</li>
	 * </ul>
	 * @return 截取结果，放在data中
	 * @throws ServerException 
	 * @throws IOException 
	 */
	@GET
	@Path("/cropImage")
	public Map<String, Object> cropImage(@Context UriInfo uriInfo) throws ServerException, IOException{
		
		MultivaluedMap<String, String> params = uriInfo.getQueryParameters();
		
		// All five query parameters are required. A missing or non-numeric width, height, x or y
		// makes Integer.valueOf throw NumberFormatException.
		String url = params.getFirst("url");
		int width = Integer.valueOf(params.getFirst("width"));
		int height = Integer.valueOf(params.getFirst("height"));
		int x = Integer.valueOf(params.getFirst("x"));
		int y = Integer.valueOf(params.getFirst("y"));
		// Arguments go in the order x, y, width, height, which differs from the order they are
		// read above.
		Map<String, String> result = OSSUtil.cropImage(url, x, y, width, height);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("data", result);
		return map;
	}
	
	@POST
	@Path("/uploadCropImage")
	@Consumes({ MediaType.MULTIPART_FORM_DATA })
	@Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public Map<String, Object> uploadCropImage(List<Attachment> atts, @Context UriInfo uriInfo) throws ServerException, IOException {
		// The image part is resolved before the crop parameters are read, so a missing image is
		// reported ahead of bad crop values.
		Pair<String, InputStream> pair = getImageInputStream(atts);
		MultivaluedMap<String, String> params = uriInfo.getQueryParameters();
		int width = Integer.valueOf(params.getFirst("width"));
		int height = Integer.valueOf(params.getFirst("height"));
		int x = Integer.valueOf(params.getFirst("x"));
		int y = Integer.valueOf(params.getFirst("y"));
		// The same x, y, width, height order as cropImage applies, and the trailing null is passed
		// through as is.
		Map<String, String> result = OSSUtil.uploadCropImage(pair.getA(), pair.getB(),x,y,width, height, null);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("data", result);
		return map;
	}
}
