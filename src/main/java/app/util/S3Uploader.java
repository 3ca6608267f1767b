/*
 * Uploads local files to Amazon S3 and returns the URL of the stored object. The constructor
 * builds one client and fixes it to the AP_SOUTHEAST_1 region. It uses the AppSettings credentials
 * when access mode is 0 and both values are non-empty, and the AppConfig defaults otherwise.
 * uploadImage targets the image bucket and image base URL, while upload uses the general bucket
 * and base URL; both return "" on any failure.
 */
package app.util;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;

import app.data.AppSettings;

import java.io.File;

public class S3Uploader {
	public AmazonS3Client s3Client;

	public S3Uploader() {
		try {
			AWSCredentials credentials = null;
			if(AppSettings.getAccessMode() == 0 && AppSettings.getAccessKey() != null
					&& AppSettings.getAccessKey().length() > 0
					&& AppSettings.getSecretKey() != null
						&& AppSettings.getSecretKey().length() > 0) 
							credentials = new BasicAWSCredentials(AppSettings.getAccessKey(), AppSettings.getSecretKey());        
			else
				credentials = new BasicAWSCredentials(AppConfig.defaultAccessKey, AppConfig.defaultSecretKey);        
			
			// If construction throws, s3Client stays null, so each later upload fails into its
			// catch and returns "".
			s3Client = new AmazonS3Client(credentials);
			s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
		} catch (Exception e) {
			ErrorLogger.e("S3Upload ", e, S3Uploader.class.getSimpleName());
			e.printStackTrace();
		}
    }
	
	public String uploadImage(String path, String imagePath) {
		try {
	        // imagePath is both the object key and the suffix appended to the base URL; path names
	        // the local file that is sent.
	        PutObjectRequest por = new PutObjectRequest(AppSettings.getImageBucketName(), imagePath, new File(path));
	        s3Client.putObject(por);
	        return AppSettings.getImageBaseUrl() + imagePath;
	    } catch (AmazonServiceException ase) {
	    	ErrorLogger.e("UploadImageToS3 ", ase, S3Uploader.class.getSimpleName());
	    } catch (AmazonClientException ace) {
	    	ErrorLogger.e("UploadImageToS3 ", ace, S3Uploader.class.getSimpleName());
	    } catch (Exception e) {
	    	ErrorLogger.e("UploadImageToS3 ", e, S3Uploader.class.getSimpleName());
	    }
		return "";
	}
	
	public String upload(String path, String imagePath) {
		try {
	        // Same flow as uploadImage, but it uses the general bucket and base URL.
	        PutObjectRequest por = new PutObjectRequest(AppSettings.getBucketName(), imagePath, new File(path));
	        s3Client.putObject(por);
	        return AppSettings.getBaseUrl() + imagePath;
	    } catch (AmazonServiceException ase) {
	    	ErrorLogger.e("UploadToS3 ", ase, S3Uploader.class.getSimpleName());
	    } catch (AmazonClientException ace) {
	    	ErrorLogger.e("UploadToS3 ", ace, S3Uploader.class.getSimpleName());
	    } catch (Exception e) {
	    	ErrorLogger.e("UploadToS3 ", e, S3Uploader.class.getSimpleName());
	    }
		return "";
	}
	
}
