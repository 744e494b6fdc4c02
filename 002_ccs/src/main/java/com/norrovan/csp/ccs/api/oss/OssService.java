package com.norrovan.csp.ccs.api.oss;

import com.norrovan.csp.ccs.api.common.CcsException;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * No call takes a bucket name, so the implementation decides which bucket is used. CcsException is
 * unchecked, so the throws clauses here never force callers to catch it. The convertImageFile
 * overloads differ in their source: a local file, a stream, or only the object name. The last
 * returns just the Boolean list.
 */
public interface OssService {
	/**
	 * Creation of a bucket.
	 * @return true means success and false means failed.
	 * @throws CcsException if create a bucket authority deny.
	 */
	public boolean createPublicBucket() throws CcsException;
	
	/**
	 * Private Creation of a bucket.
	 * @return true means success and false means failed.
	 * @throws CcsException if create a bucket authority deny.
	 */
	public boolean createPrivateBucket() throws CcsException;
	
	/**
	 * get a bucket.
	 * @throws CcsException if create a bucket authority deny.
	 */
	public Bucket getBucket() throws CcsException;
	
	/**
	 * Bucket name as a plain string. getBucket returns the full record.
	 */
	public String getBucketName();
	/**
	 * Upload a file.
	 * @param objectName the file key
	 * @param fileData a file to upload
	 * @return true means success and false means failed.
	 */
	public boolean uploadFile(String objectName, File fileData);
	
	/**
	 * Upload a file.
	 * @param objectName the file key
	 * @param inputStream input stream to upload
	 * @return true means success and false means failed.
	 */
	public boolean uploadFile(String objectName, InputStream inputStream);

	/**
	 * download file with its key and save it to targetfilename.
	 * @param objectName target file key
	 * @param targetfilename path\name to save the downloaded file
	 */
	public void downLoadFile(String objectName, File targetfilename) throws CcsException;

	/**
	 * Delete a file.
	 * @param objectName the file key
	 */
	public boolean deleteFile(String objectName);

	/**
	 * convert image.
	 * @param objectName the file key
	 * @param fileData a file to downLoadFile/upload.
	 * @param directiives directiives list.format{[key,valye],[key,value],[key,value],[key,value]}.
	 * @return the result file to download or upload.
	 */
	public ImageResult convertImageFile(String objectName, File fileData, List<List<String>> directiives);

	/**
	 * convert image.
	 * @param objectName the file key
	 * @param inputStream input stream with file content
	 * @param directiives Conversion instructions list.format{[key,valye],[key,value],[key,value],[key,value]}.
	 * @return the result file to download or upload.
	 */
	public ImageResult convertImageFile(String objectName, InputStream inputStream, List<List<String>> directiives);


	/**
	 * convert image.
	 * @param directiives directiives list.format{[key,valye],[key,value],[key,value],[key,value]}.
	 * @return the result file to download or upload.
	 */
	public List<Boolean> convertImageFile(String objectName, List<List<String>> directiives);
	
	/**
	 * Base URL for static content, returned as a plain string.
	 */
	public String getStaticHostUrl();
}
