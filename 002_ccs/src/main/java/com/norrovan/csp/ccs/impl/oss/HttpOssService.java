/*
 * Client for the storage HTTP API. Each public operation builds a path from an endpoint prefix,
 * the bucket name and the caller's path, then passes it to the httpAction, httpUploadAction,
 * httpDownAction, httpUploadAndDownLoad or getHttpCode helpers. Every request is prepared by
 * urlInit, which sets the headers and attaches an Authorization value that sign and generateHeader
 * build as a Base64 JSON envelope around an HMAC-SHA1 of the request parameters. content_md5 and
 * the conversion fields are instance state read during signing: content_md5 is cleared after each
 * request is prepared, while the conversion fields keep their values until set again. Except in
 * getHttpCode, a non-200 reply becomes a CcsException built from the response text.
 */
package com.norrovan.csp.ccs.impl.oss;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.ccs.api.common.CcsException;
import com.norrovan.csp.ccs.api.common.EnterpriseContext;
import com.norrovan.csp.ccs.impl.common.Constants;
import com.norrovan.csp.ccs.impl.common.Encodes;
import com.norrovan.csp.common.base.util.CspLogLevel;
import com.norrovan.csp.common.base.util.ExceptionUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpOssService {
	private static Logger logger = LoggerFactory.getLogger(HttpOssService.class);
	
	/**
	 * hmacSha1生成签名算法名
	 */
	private static String HMACSHA1 = "HmacSHA1";
	
	/**
	 * 请求超时时长(毫秒)
	 */
	private int timeout = 30000;
	/**
	 * 调试的标志
	 */
	private boolean debug = true;
	/**
	 * 如果你的bucket有内容变化，请将此内容重置为null
	 */
	protected String content_md5 = null;
	
	/**
	 * API接口域名
	 */
	protected String api_domain = Constants.URL_OSS_HOST;

	/**
	 * Conversion settings that sign puts into the signed parameters of every request;
	 * createConvertJob and getConvertJobInfo overwrite them, and they keep those values for later
	 * requests made through the same instance.
	 */
	private String convertType;
	private boolean convertHomePage = false;
	private int weight = -1;
	private int high = -1;
	/**
	 * width, height and imageQuality start at 0 and are signed as the string "0" unless assigned.
	 */
	private int width;
	private int height;
	private int imageQuality;
	/**
	 * 获取版本号
	 * @return 版本号
	 */
	public String version() {
		return "1.0.1";
	}

	/** 
	 * 设置超时时间(秒)
	 * @param time
	 */
	public void setTimeout(int time){
		// Converts seconds to the milliseconds kept in timeout, e.g. 45 gives 45000; a value above
		// 2147483 seconds overflows int.
		this.timeout = time * 1000;
	}

	/**
	 * 生成请求时间(GMT格式)
	 * @return GMT格式的日期字符串
	 */
	public String getGMTDate(){
		// Locale.US keeps day and month names in English whatever the JVM locale is, and the GMT
		// time zone makes the literal 'GMT' suffix accurate; the day of month is not zero-padded.
		DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date dateTime = Calendar.getInstance().getTime();
		return df.format(dateTime);
	}

	/**
	 * 生成文件的MD5(Content-Md5)
	 * @param file
	 * @return String
	 */
	public static String md5(File file){
		// Streams the file through an MD5 digest in 1 KB chunks and renders the 16-byte result as
		// 32 lowercase hex characters.
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		MessageDigest md5 = null;
		FileInputStream is = null;
		try
		{	
			is = new FileInputStream(file);
			md5 = MessageDigest.getInstance("MD5");
			int n = 0;
			byte[] buffer = new byte[1024];
			do
			{
				n = is.read(buffer);
				// read returns -1 at end of file, which ends the loop; only positive counts are
				// fed to the digest.
				if (n > 0) md5.update(buffer, 0, n);
			}while(n!=-1);

			is.skip(0);
		}
		catch (NoSuchAlgorithmException e) {
			ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.DEBUG);
			throw new CcsException(e);
		} catch (IOException e) {
			ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.DEBUG);
			throw new CcsException(e);
		}  finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.warn("close stream failed: " + e.getMessage());
				}
			}
		}
		byte[] encodedValue = md5.digest();
		int digestLength = encodedValue.length;
		char[] finalValue = new char[digestLength * 2];
		int charIndex = 0;
		for (int i = 0; i < digestLength; i++) {
			byte encoded = encodedValue[i];
			// encoded >> 4 sign-extends negative bytes, so the mask keeps only the high nibble.
			// For byte 0xAB (-85), (-85 >> 4) & 0xf = 10 gives 'a', and -85 & 0xf = 11 gives 'b'.
			finalValue[charIndex++] = hexDigits[encoded >> 4 & 0xf];
			finalValue[charIndex++] = hexDigits[encoded & 0xf];
		}
		return new String(finalValue);
	}

	/**
	 * SDK封装了签名的生成过程，无需用户计算
	 * @param conn HttpURLConnection
	 * @param uri  请求的路径(例如：/ufile/xxxx/)，不包含host，不包括参数
	 * @return 返回sign
	 */
	private String sign(HttpURLConnection conn, String uri){
		// Collects the path, method, caller identity, time and conversion settings into one map.
		// The method is read from conn, so urlInit must set it before calling sign.
		Map<String, String> params = new HashMap<String, String>();
		params.put(GlobalKeys.auURI, uri);
		params.put(GlobalKeys.auMethod, conn.getRequestMethod());
		params.put(GlobalKeys.auAppId, EnterpriseContext.getAppId());
		params.put(GlobalKeys.auOrgId, getOrgId());
		params.put(GlobalKeys.auUserId, getUserId());
		params.put(GlobalKeys.auReferer, EnterpriseContext.getReferer());
		params.put(GlobalKeys.auToken, getAccessToken());
		params.put(GlobalKeys.auDate, getGMTDate());
        params.put(GlobalKeys.auConvertType,convertType);
        params.put(GlobalKeys.auConvertHomePage,convertHomePage+"");
        params.put(GlobalKeys.auHomePageWeight,weight+"");
        params.put(GlobalKeys.auHomePageHigh,high+"");
        params.put(GlobalKeys.auWidth,width+"");
        params.put(GlobalKeys.auHeight,height+"");
        params.put(GlobalKeys.auImageQuality,imageQuality+"");
		
		// The app secret only keys the HMAC; the app key goes unhashed into the envelope next to
		// the signature.
		return generateHeader(EnterpriseContext.getAppKey(), EnterpriseContext.getAppSecret(), params);
	}

	/**
	 * In ISV-charged mode no token or user id is signed (both are null), and getOrgId switches to
	 * the ISV org id.
	 */
	private String getAccessToken() {
		return EnterpriseContext.getChargeIsv() ? null : EnterpriseContext.getToken();
	}

	private String getUserId() {
		return EnterpriseContext.getChargeIsv() ? null : EnterpriseContext.getCurrentUser().getUserId();
	}

	private String getOrgId(){
		return EnterpriseContext.getChargeIsv() ? EnterpriseContext.getIsvOrgId() : EnterpriseContext.getOrgId();
	}

	/**
	 * 生成Authorization Header
	 * @param appKey  应用的appKey
	 * @param appSecret  应用的appKey对应的密钥
	 * @param params paramInfo参数里的参数Map
	 * @return Authorization
	 */
	public String generateHeader(String appKey,String appSecret, Map<String, String> params){
		//转成JSON String
		String paramInfo=JSON.toJSONString(params);
		//生成签名
		String authInfo=Encodes.encodeHex(hmacSha1(paramInfo.getBytes(),appSecret.getBytes()));

		// The exact paramInfo string that was signed is embedded in the envelope, so the signed
		// bytes travel with the signature and the HashMap's key order never has to be reproduced;
		// both strings are turned into bytes with the platform default charset.
		if(null==authInfo){
			return null;
		}

		//将appkey paramInfo authInfo打包成JSON字符串
		Map<String,String> signature = new HashMap<String, String>();
		signature.put(GlobalKeys.auAppKey,appKey);
		signature.put(GlobalKeys.auAuthInfo,authInfo);
		signature.put(GlobalKeys.auParamInfo,paramInfo);
		// The result is Base64 of a JSON object with appKey, authInfo and paramInfo entries, where
		// paramInfo is an escaped JSON string rather than a nested object.
		String signatureJson=JSON.toJSONString(signature);
		//将authorization整体BASE64
		return Encodes.encodeBase64(signatureJson.getBytes());

	}

	/**
	 * 生成hmacsha1签名
	 * @param data  待签名的字节数组
	 * @param key  密钥的字节数组
	 * @return byte[]
	 */
	public byte[] hmacSha1(byte[] data, byte[] key) {
		// A new Mac is created and initialised on each call; a missing algorithm or an unusable
		// key is logged at DEBUG and surfaces as a plain RuntimeException.
		try {
			// 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
			SecretKey secretKey = new SecretKeySpec(key, HMACSHA1);
			// 生成一个指定 Mac算法 的 Mac对象
			Mac mac = Mac.getInstance(HMACSHA1);
			// 用给定密钥初始化 Mac对象
			mac.init(secretKey);
			return mac.doFinal(data);
		} catch (GeneralSecurityException e) {
			ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.DEBUG);
			throw new RuntimeException();
		}
	}



	/**
	 * 设置内容的MD5，进行验证，可为null
	 * 内容变更时，此项必须修改
	 * @param  contentMd5
	 */
	public void setContentMD5(String contentMd5){
		this.content_md5 = contentMd5;
	}

	/**
	 * 上传方式写文件
	 * @param path  保存路径
	 * @param uploadFile 要上传的文件
	 * @return  服务器返回的消息
	 */
	public String writeFile(String path, File uploadFile){
		String uri = "/ufile/"+getBucketName() +  path;
		// Captured before the HEAD request so it can be put back afterwards; with no value, the
		// file is simply PUT whole.
		String md5 = this.content_md5;

		if(md5 == null || "".equals(md5)){
			return this.httpUploadAction(uri, "PUT", uploadFile, 0, null);
		}

		// HEAD请求会清空content_md5，之后需恢复
		int code = getHttpCode("/ufile/"+
				getBucketName() +
				path, "HEAD");
		// On 200 the restored MD5 goes with the PUT, and the file length is passed as skip, so the
		// stream is moved to its end before the copy loop. Any other status uploads the whole file
		// without the MD5.
		if(code==HttpURLConnection.HTTP_OK){
			content_md5 = md5;
			return this.httpUploadAction(uri, "PUT", uploadFile, uploadFile.length(), null);
		}else{
			return this.httpUploadAction(uri, "PUT", uploadFile, 0, null);
		}
	}

	/**
	 * 上传方式写文件
	 * @param path  保存路径
	 * @param is 文件源
	 * @return  服务器返回的消息
	 */
	public String writeFile(String path, InputStream is){
		// httpUploadAction takes the Content-Length value from is.available(); the caller keeps
		// ownership of is, and it is not closed here.
		String uri = "/ufile/"+getBucketName() +  path;
		return this.httpUploadAction(uri, "PUT", is, 0, null);
	}

	public void convertExcel2Txt(String path, File uploadFile , File downloadFile){
		// Uploads the file to the /excel/ endpoint and writes the response body into downloadFile;
		// the reply is not returned.
		String uri = "/excel/"+getBucketName() +  path;
		this.httpUploadAndDownLoad(uri, "PUT", uploadFile, 0, downloadFile , null);
	}

	/**
	 * 开始断点上传
	 * @param path		终存存放路径
	 * @param uploadFile  要上传的文件
	 */
	public void beginResumeWriteFile(String path, File uploadFile){
		// Sends the whole file from offset 0 to the /point/ endpoint and discards the reply.
		String uri = "/point/"+getBucketName() + path;
		this.httpUploadAction(uri, "PUT", uploadFile, 0, null);
		return;
	}

	/**
	 * 断点续传写文件
	 * @param path    目标地址
	 * @param localFile   本地文件
	 */
	public void resumeWriteFile(String path, File localFile){
		// Resumes from the offset the server reports. getPoint returns JSON with a numeric point:
		// for a 1000-byte file and point 400, the first 400 bytes are skipped and 600 are sent.
		// The point is then read again, and endResumeWriteFile is called once it equals the file
		// length.
		String uri = "/point/"+getBucketName() + path;

		String startPointJson = this.getPoint(path);

		JSONObject startPointObj = JSON.parseObject(startPointJson);

		long skip = startPointObj.getLong("point");

		// Already complete on the server, so only the finishing POST is sent.
		if(skip == localFile.length()) {
			this.endResumeWriteFile(path);
			return;
		}

		this.httpUploadAction(uri, "PUT", localFile, skip, null);

		String end = this.getPoint(path);

		JSONObject endPointObj = JSON.parseObject(end);

		long skpiEnd = endPointObj.getLong("point");

		// If the point still falls short, nothing more happens here; a later call resumes from the
		// new point.
		if(skpiEnd == localFile.length()) {
			this.endResumeWriteFile(path);
		}
	}

	/**
	* 删除断点
	* @param path    路径
	* */
    public String deletePoint(String path){
		String uri = "/point/"+getBucketName() +  path;
		return this.httpAction(uri, "DELETE");
	}

	/**
	 * 获取断点信息
	 * @param path		终存存放路径
	 */
	public String getPoint(String path){
		String uri = "/point/"+getBucketName() +  path;
		return this.httpAction(uri, "GET");
	}

	/**
	 * 结束断点上传
	 * @param path		终存存放路径
	 */
	public String endResumeWriteFile(String path){
		String uri = "/point/"+getBucketName() +  path;
		return this.httpAction(uri, "POST");
	}


	/**
	 * 上传方式写图片
	 * @param path  上传路径
	 * @param _file  图片文件
	 * @param version 版本描述
	 * @return  服务器返回的消息
	 */
	public String writeImage(String path, File _file ,String version){
		// version travels as the "version" request header set by urlInit, not in the signed
		// parameters.
		String uri = "/image/"+getBucketName() +  path;
		return this.httpUploadAction(uri, "PUT", _file, 0, version);
	}

	/**
	 * 上传方式写图片
	 * @param path  上传路径
	 * @param is  图片流
	 * @param version 版本描述
	 * @return  服务器返回的消息
	 */
	public String writeImage(String path, InputStream is,String version){
		String uri = "/image/"+getBucketName() +  path;
		return this.httpUploadAction(uri, "PUT", is, 0, version);
	}

	/**
	 * 按版本描述转换已上传的文件
	 * @param path  文件路径(如xxx/xxx.xxx)
	 * @param version 版本描述
	 * @return  服务器返回的消息
	 */
	public String writeImage(String path, String version){
		// Nothing is uploaded: the /convert/ endpoint converts an already stored file, with the
		// bucket inserted before path.
		String uri = "/convert/"+getBucketName() +  path;
		return this.httpAction(uri,"PUT",version);
	}

	/**
	 * 下载文件
	 * @param path 要获取文件的路径(包括/)
	 * @param _file 要保存的本地文件
	 */
	public void readFile(String path, File _file){
		String uri = "/ufile/" + getBucketName() +  path;
		this.httpDownAction(uri, "GET", _file);
	}

	/**
	 * 获取文件信息
	 * @param path 要获取文件的路径
	 * @return 服务器返回的消息
	 */
	public String getFileInfo(String path){
		// File info is fetched with POST on the same /ufile/ path that readFile reads with GET.
		String uri = "/ufile/" + getBucketName() + path;
		return this.httpAction(uri, "POST");
	}

	/**
	 * 删除文件
	 * @param path 要删除文件的路径
	 * @return  服务器返回的消息
	 */
	public String deleteFile(String path){
		String uri = "/ufile/" + getBucketName() + path;
		return  this.httpAction(uri, "DELETE");
	}

	/**
	 * 创建Public空间
	 * @return  服务器返回的消息
	 */
	public String createPublicBucket(){
		// The trailing 1 selects a public bucket and 0 a private one. Neither path contains the
		// bucket name, which reaches the server only as the signed orgId.
		return this.httpAction("/bucket/init/1", "PUT");
	}

	/**
	 * 创建Private空间
	 * @return  服务器返回的消息
	 */
	public String createPrivateBucket(){
		return this.httpAction("/bucket/init/0", "PUT");
	}

	/**
	 * 获取空间信息
	 * @return  服务器返回的消息
	 */
	public String getBucket(){
		return this.httpAction("/bucket/info", "GET");
	}

	/**
	 * 获取空间名(即orgId)
	 * @return  空间名
	 */
	public String getBucketName(){
		// The bucket name is the org id, so it follows the ISV switch in getOrgId.
		return this.getOrgId();
	}

	/**
	 * 创建目录
	 * 子文件的路径，以“/”结尾（如xxx/yyy/zzz/:表示在空间下xxx/yyy目录下创建zzz目录）
	 * @param path 目录路径
	 * @return  服务器返回的消息
	 */
	public String mkDir(String path){
		return this.httpAction("/folder/" +getBucketName() +  path, "PUT");
	}

	/**
	 * 删除目录
	 * 子文件的路径，以“/”结尾（如xxx/yyy/zzz/:表示删除空间下xxx/yyy目录下zzz文件夹）
	 * @param path 目录路径
	 * @return  服务器返回的消息
	 */
	public String rmDir(String path){
		return this.httpAction("/folder/" + getBucketName() +  path, "DELETE");
	}

	/**
	 * 读目录
	 * @param path 目录名
	 * @return  服务器返回的消息
	 */
	public String readDir(String path){
		return this.httpAction("/folder/" + getBucketName() +  path, "GET");
	}

	public void readFileGetStream(String filePath ,BufferedOutputStream output) {
		// Downloads into the caller's stream, which httpDownAction closes whether it succeeds or
		// fails.
		String uri = "/ufile/" +getBucketName() +  filePath;
		httpDownAction(uri,"GET",output);
	}

	public String getToken(String filePath) {
		return httpAction("/token/" +getBucketName() +  filePath, "GET");
	}

    /**
     *
     * @param sourcePath 命名空间/目录/子目录/文件路径
     * @param version 图片版本参数
     * @return 服务器返回的消息
     */
	public String convertImage(String sourcePath,String version) {
		// Unlike writeImage(path, version), no bucket is inserted here, so sourcePath must itself
		// start with '/' and include the namespace.
		String uri="/convert"+sourcePath;
		return httpAction(uri,"POST",version);
	}

    public String writeFileAndConvertAmrToMp3(String path, File uploadFile) {

        // The AMR and SPX variants send identical requests; only "mp3" reaches the signed
        // parameters as convertType.
        return createConvertJob(path,uploadFile,"mp3");
    }

    public String writeFileAndConvertSpxToMp3(String path, File uploadFile) {

        return createConvertJob(path,uploadFile,"mp3");
    }


    private String createConvertJob(String path, File uploadFile,String convertType) {
        // The defaults turn home-page conversion off and use -1 for its weight and height.
        return createConvertJob(path,uploadFile,convertType,false,-1,-1);
    }

    private String createConvertJob(String path, File uploadFile,
                                    String convertType, boolean convertHomePage, int weight, int high) {
        // Stored on the instance because sign reads these fields while urlInit prepares the
        // upload; they stay set for later requests.
        this.convertType=convertType;
        this.convertHomePage = convertHomePage;
        this.weight=weight;
        this.high=high;
        return this.httpUploadAction("/ufileAndConvert/"+getBucketName() +  path, "PUT", uploadFile, 0, null);
    }

    public String getConvertInfoForMp3(String path) {
        return getConvertJobInfo(path,"mp3");
    }


    private String getConvertJobInfo(String path,String convertType) {
        // Sets convertType so the info query is signed with the same type as the job.
        this.convertType=convertType;
        return this.httpAction("/info/"+getBucketName() +  path, "GET");
    }

	private void httpUploadAndDownLoad(String uri, String method, File uploadFile, long skip, File downLoadFile, String version){
		FileInputStream uploadIs = null;
		HttpURLConnection conn = null;
		try {
			// The upload must complete with status 200 before the response body is streamed into
			// downLoadFile. available() on the freshly opened file supplies the Content-Length
			// value.
			uploadIs = new FileInputStream(uploadFile);
			conn = urlInit(uri,method,uploadIs.available(),version);
			conn.connect();
			OutputStream os = conn.getOutputStream();//获取上传流
			byte[] data = new byte[4096];

			try{
				// A positive skip drops that many leading bytes from the upload.
				if (skip > 0) {
					uploadIs.skip(skip);
				}
				int count = 0;

				while ((count = uploadIs.read(data)) != -1) {
					os.write(data, 0, count);
					os.flush();
				}
			}finally{
				os.flush();
				if(os != null){
					os.close();
				}
			}

			// Reading the status completes the request; a non-200 reply turns its error text into
			// a CcsException.
			int state = conn.getResponseCode();
			if (state != HttpURLConnection.HTTP_OK) {
				throw new CcsException(getText(conn));
			}
			// The target file is opened only after a 200, so a failed upload leaves it untouched.
			BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(downLoadFile));//获取本地文件输出流
			InputStream is = conn.getInputStream();//获取下载流
			byte[] downdata = new byte[4096];
			try{
				int count = 0;
				while ((count = is.read(downdata)) != -1) {
					output.write(downdata, 0, count);
				}
			}finally{
				output.flush();
				output.close();
				is.close();
			}
		}catch(IOException e){
			throw new CcsException(e);
		}finally{
			// These finally steps run on success and on every exception, releasing both the file
			// stream and the connection.
			if(uploadIs != null){
				try {
					uploadIs.close();
				} catch (IOException e) {
					logger.warn("close stream failed: " + e.getMessage());
				}
			}

			if(conn != null){
				conn.disconnect();
				conn = null;
			}
		}
	}

	private String httpUploadAction(String uri, String method, File uploadFile, long skip, String version){
		FileInputStream is = null;
		// The file is opened inside the try, so a missing file also arrives as CcsException. The
		// stream is closed here because this method opened it.
		try{
			is = new FileInputStream(uploadFile);
			return this.httpUploadAction(uri, method, is, skip, version);
		}catch(IOException e){

			throw new CcsException(e);
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					logger.warn("close stream failed:" + e.getMessage());
				}
			}
		}
	}

	/**
	 * A non-200 status or an IOException (logged at ERROR) throws.
	 */
	private String httpUploadAction(String uri, String method, InputStream is, long skip, String version){
		String result = "";
		try {
			// is.available() becomes the Content-Length value; for a file stream that has just
			// been opened, this is the file size.
			HttpURLConnection conn = urlInit(uri,method,is.available(),version);

			try{
				conn.connect();

				OutputStream os = conn.getOutputStream();//获取上传流

				byte[] data = new byte[4096];

				try{
					if (skip > 0) {
						is.skip(skip);
					}
					int count = 0;

					while ((count = is.read(data)) != -1) {
						os.write(data, 0, count);
						os.flush();
					}
				}finally{
					os.flush();
					if(os != null){
						os.close();
					}
				}

				// The status is read only after the output stream is closed, so the whole body has
				// been sent; a non-200 reply's text becomes the CcsException message.
				int state = conn.getResponseCode();
				if (state != HttpURLConnection.HTTP_OK) {
					throw new CcsException(getText(conn));
				}

				// Read before the finally below disconnects and releases the connection.
				result = getText(conn);
			}finally{
				if(conn != null){
					conn.disconnect();
					conn = null;
				}
			}
			
		} catch (IOException e) {
			ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.ERROR);
			throw new CcsException(e);
		}
		return result;
	}

	//下载文件，直接通过HttpURLConnection
	private void httpDownAction(String uri, String method, File downLoadFile){
		FileOutputStream os = null;
		// The file is opened, and truncated, before any request is made, so a failed download
		// leaves it empty or partly written.
		try {
			os = new FileOutputStream(downLoadFile);
		} catch (FileNotFoundException e) {
			throw new CcsException(e);
		}
		// Wraps the file stream in a buffer; the other overload closes it.
		this.httpDownAction(uri, method, new BufferedOutputStream(os));
	}

	/**
	 * The caller's stream is flushed and closed here, so it cannot be written to afterwards. An
	 * IOException is logged at ERROR and thrown as CcsException.
	 */
	private void httpDownAction(String uri, String method, BufferedOutputStream output) {
		try {
			// Length 0 and no version: download requests send no body and no version header.
			HttpURLConnection conn = urlInit(uri, method, 0, null);
			try {
				conn.connect();

				//返回的状态码
				int state = conn.getResponseCode();

				// A non-200 reply becomes the exception text, and nothing is written to output in
				// that case.
				if (state != HttpURLConnection.HTTP_OK) {
					throw new CcsException(getText(conn));
				}

				InputStream is = conn.getInputStream();//获取下载流

				byte[] data = new byte[4096];

				try {
					int count = 0;

					while ((count = is.read(data)) != -1) {
						output.write(data, 0, count);
					}
				} finally {
					output.flush();
					output.close();
					is.close();
				}
			} finally {
				// also when the status was not 200
				output.close();
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
			}
		} catch (IOException e) {
			ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.ERROR);
			throw new CcsException(e);
		}
	}
	private String httpAction(String uri, String method){
		return httpAction(uri, method, null);
	}

	/**
	 * Used for requests with no body: status 200 returns the response text. The CcsException
	 * thrown for any other status is caught by catch (Exception) and wrapped again, so the server
	 * text ends up in its cause.
	 */
	private String httpAction(String uri, String method, String version){
		HttpURLConnection conn = null;
		try{

			conn = urlInit(uri,method, 0, version);
			conn.connect();
			int state = conn.getResponseCode();
			if (state != HttpURLConnection.HTTP_OK) {
				throw new CcsException(getText(conn));
			}
			return getText(conn);
		}catch (Exception e) {
			throw new CcsException(e);
		}finally{
			if(conn != null){
				conn.disconnect();
				conn = null;
			}
		}
	}

	/**
	 * Returns any status without throwing and without reading the body; writeFile uses it for its
	 * HEAD request.
	 */
	private int getHttpCode(String uri,String method){
		HttpURLConnection conn = null;
		try {
			conn = urlInit(uri,method,0,null);
			conn.connect();
			return conn.getResponseCode();
		} catch (IOException e) {
			throw new CcsException(e);
		}finally{
			if(conn != null){
				conn.disconnect();
				conn = null;
			}
		}
	}

	private HttpURLConnection urlInit(String uri,String method,long length,String version) throws MalformedURLException, IOException, ProtocolException{
		// Builds and configures the connection but does not connect; every caller calls connect()
		// itself.
		URL url = new URL(api_domain + uri);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setConnectTimeout(timeout);
		// The method must be set before sign runs below, because sign reads it from conn.
		conn.setRequestMethod(method);
		conn.setUseCaches(false);
		//加签
		conn.setRequestProperty("Date", getGMTDate());
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/html");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Length", length + "");
		
		if(this.content_md5 != null){
			conn.setRequestProperty("Content-Md5", this.content_md5);
		}
		if(version != null){
			conn.setRequestProperty("version", version);
		}
		// Signing happens after all other headers are set, and content_md5 is cleared right after,
		// so a Content-Md5 value goes out with this request only.
		conn.setRequestProperty("Authorization", sign(conn, uri));
		this.content_md5 = null;
		return conn;
	}

	//获取请求的返回数据
	private String getText(HttpURLConnection conn) throws IOException{
		String text = "";
		InputStream is = null;
		InputStreamReader sr = null;
		BufferedReader  br = null;

		try{
			// Statuses above 200 are read from the error stream, because getInputStream throws for
			// 4xx and 5xx replies.
			if (conn.getResponseCode() > HttpURLConnection.HTTP_OK) {
				is = conn.getErrorStream();
			}else{
				is = conn.getInputStream();
			}

			// The reader decodes with the platform default charset.
			sr = new InputStreamReader(is);
			br = new BufferedReader(sr);
			String line = br.readLine();
			while (line != null) {
				// Lines are joined without separators, so line breaks in the reply are dropped.
				text += line;
				line = br.readLine();
			}
		}finally{
			if(is != null){
				is.close();
			}
			if(sr != null){
				sr.close();
			}

			if(is != null){
				is.close();
			}
		}
		return text;
	}
}
