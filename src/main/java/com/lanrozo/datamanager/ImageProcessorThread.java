package com.lanrozo.datamanager;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.URLConnector;
import com.lanrozo.data.images.Images;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.io.IOException;

/**
 * Runnable that walks every image library and fetches each image that is not yet stored locally as
 * "<id>.png".
 */
public class ImageProcessorThread implements Runnable {

	private Images images;
	private long curImageId;
	private FileManager fileMgr = null;

	
	/**
	 * @param images
	 */
	public ImageProcessorThread(Images images) {

		this.images = images;
		fileMgr = GlobalApplication.fileManager;
	}

	/**
	 * @return the curImageId
	 */
	public long getCurImageId() {
		return curImageId;
	}

	@Override
	public void run() {
		
		downloadImages();
	}
	
	private void downloadImages() {
		
		URLConnector urlConnetor = null;
	    
	    if (images.getImageLibrary() != null) {
		
			// One connector serves every image in the run; only its "image" parameter changes from
			// one request to the next.
			urlConnetor = new URLConnector(new StringBuilder(Utility.getServerUrl(ResourceStrings.getHOST_NAME(), "http://")).append("/iruleweb/downloadImage").toString(), null, false);
			
			for (int i=0; i<images.getImageLibrary().size(); i++) {
				if (images.getImageLibrary().get(i).getImage() != null) {
					for (int j=0; j<images.getImageLibrary().get(i).getImage().size(); j++) {
						long iId = images.getImageLibrary().get(i).getImage().get(j).getId();
						
						// An id of 0 is skipped, so it never reaches the server or the file store.
						if (iId != 0) {
							// Holds the id currently being fetched, which getCurImageId reports.
							curImageId = iId;
							// Set image parameter
							urlConnetor.addParam("image", String.valueOf(iId));
							
							// goto server to download the image
							getImagefromStream(urlConnetor, iId);
							
							// Parameters are cleared after each request so the next one starts
							// empty.
							urlConnetor.clearParam();
						}	
					}
				}
			}
	    }
	}

	/**
	 * Check image file based on file name(id)
	 * 
	 * @param fileName
	 * @return true if a image is exist otherwise false
	 */
	public boolean isImageExist(String fileName) {
		boolean isExist = false;

		// A null name is reported as not existing.
		if (fileName != null)

			isExist = fileMgr.isFileExist(fileName.concat(".png"), "image");

		return isExist;

	}
	

	/**
	 * @param urlConnector
	 * @param imageId
	 * @return return true if the image exist or downloads successful otherwise false
	 */
	public synchronized boolean getImagefromStream(URLConnector urlConnector, long imageId) {
		
		boolean result = false;
		
		if (imageId != 0) {
			String sImageId = String.valueOf(imageId);
			
			// A file already on disk counts as success without any network request.
			if(!isImageExist(String.valueOf(imageId))) {
				result = downloadImage(urlConnector, sImageId);
			} else {
				result = true;
			}
				
		}
		
		return result;
	}
	
	/**
	 * Generic downloadImage method if image does not exist in local device
	 * 
	 * @param fileName
	 * @param urlConnector
	 * @return true if images downloads successfully otherwise false
	 */
	private boolean downloadImage(URLConnector urlConnector, String fileName) {
		boolean result = false;
		
		// Any failure is printed and false is returned; saveFile is not reached, so nothing is
		// written for that id.
		try {
			
			byte[] imgResp = urlConnector.executeUrl(URLConnector.RequestMethod.GET);

			// now save image to local storage
			result = fileMgr.saveFile(imgResp, fileName.concat(".png"), "image");
			
		} catch (IOException e) { 
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
