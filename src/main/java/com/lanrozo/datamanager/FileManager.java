/*
 * Stores byte blobs and streamed output as files and reads them back, using either the external
 * path Android/data/<package>/cache (images in an "iruleimages" subfolder) or, when external
 * storage is not mounted, the app's internal files directory. Both storage flags are computed once
 * in the constructor, so later mount changes go unseen. A concurrent map from lower-cased file
 * name to file Uri is filled by saves, existence checks, loads and write-stream creation. Reads
 * consult that map before rebuilding a path. All reads and the write stream go through the
 * application's ContentResolver; the caller owns and must close any returned stream.
 */
package com.lanrozo.datamanager;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.lanrozo.GlobalApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.ConcurrentHashMap;

public class FileManager {

	/**
	 * Keys are lower-cased and carry no file type, so "Logo.PNG" and "logo.png" share one entry,
	 * and so do an image and an XML file with the same name.
	 */
	private ConcurrentHashMap<String, Uri> fileList 			= null;
	/**
	 * Set once from the mount state; every method reads this instead of re-checking storage.
	 */
	private boolean isSDAvailable								= false;
	/**
	 * Consulted only when external storage is unavailable; false means no location is chosen and
	 * saves return false.
	 */
	private boolean isInternalMediaisEnough						= false;
	/**
	 * Compared case-insensitively with the filetype arguments; isFileExist and loadFileFromStorage
	 * recognise only this type and FILE_TYPE_IMAGE.
	 */
	static final String FILE_TYPE_XML   			            = "xml";
	static final String FILE_TYPE_IMAGE   			            = "image";
	
	/**
	 * File manager is internal class for the irule, its not exposed at user level
	 */
	public FileManager()
	{
		fileList 			= new ConcurrentHashMap<>();
		isSDAvailable = isSDAvailable();
		isInternalMediaisEnough = testInternalMediaStorageEnough();
		
	};

	/**
	 * Returns true only after the blob is written and the stream closed; null name or type, no
	 * usable storage, or any exception (including a null blob at ByteBuffer.wrap) gives false. Any
	 * type other than image, not just "xml", goes to the cache directory, and an existing file is
	 * truncated by the FileOutputStream.
	 */
	synchronized boolean saveFile(byte[] blob,String filename,String filetype)
	{
		File datafile = null;
		FileOutputStream fout = null;
		FileChannel file = null;
		Uri uri = null;
		
		try {
			
			
			if(filename!=null && filetype!=null)
			{
				if(filetype.equalsIgnoreCase(this.FILE_TYPE_IMAGE))
				{
					if(this.isSDAvailable)
					{
						File sd = Environment.getExternalStorageDirectory();
						File sdImageMainDirectory = new File(sd.getAbsolutePath()+File.separator+"Android"+File.separator+"data"
							+File.separator+GlobalApplication.getApplication().getPackageName()+File.separator+"cache"+File.separator
							+"iruleimages");
						// The mkdirs result is ignored; a failure shows up as an exception when
						// the file is created or opened.
						sdImageMainDirectory.mkdirs();
						datafile = new File(sdImageMainDirectory.getAbsolutePath()+File.separator+filename);
					}
					else
					{
						
						// With neither external nor large internal storage there is nowhere to
						// write, so nothing is attempted.
						if(isInternalMediaisEnough)
						{
							File sd = GlobalApplication.getApplication().getFilesDir();
							File sdImageMainDirectory = new File(sd.getAbsolutePath()+File.separator+"iruleimages");
							sdImageMainDirectory.mkdirs();
							datafile = new File(sdImageMainDirectory.getAbsolutePath()+File.separator+filename);
								
							
						}else
							return false;
						
					}

				}
				else
				{
					if(this.isSDAvailable)
					{
						File sd = Environment.getExternalStorageDirectory();
						File sdImageMainDirectory = new File(sd.getAbsolutePath()+File.separator+"Android"+File.separator+"data"
														+File.separator+GlobalApplication.getApplication().getPackageName()
														+File.separator+"cache");
						sdImageMainDirectory.mkdirs();
						datafile = new File(sdImageMainDirectory.getAbsolutePath()+File.separator+filename);
					}
					else
					{
						if(isInternalMediaisEnough)
						{
							File sdImageMainDirectory = GlobalApplication.getApplication().getFilesDir();
							datafile = new File(sdImageMainDirectory.getAbsolutePath()+File.separator+filename);		
						}else
							return false;
					}
				}
			}
			
			
			// datafile stays null when filename or filetype is null, which leads to the false
			// return below.
			if(datafile!=null)
			{
				if(!datafile.exists())
					datafile.createNewFile();	
				uri = Uri.fromFile(datafile);
			}


			
			if(uri!=null)
			{
				fout = new FileOutputStream(datafile);
				file = fout.getChannel();
				ByteBuffer bb = ByteBuffer.wrap(blob);
				file.write(bb);
				
				if(fout != null) {
					try {
						// Closed before the entry is recorded; the finally block closes it a
						// second time, which FileOutputStream allows.
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				// An existing entry is kept as is, even if it points to a file in a different
				// directory.
				if(!fileList.containsKey(filename.toLowerCase()))
					fileList.put(filename.toLowerCase(), uri);	
				
				return true;
			}
			else
				return false;
				
		} catch(FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
		
	}
	
	/**
	 * A cached name returns true without touching disk and whatever filetype is passed. Otherwise
	 * the file is looked up where saveFile puts it, and a zero-length file counts as missing.
	 * Found files are cached, so later reads skip path resolution. Unknown types return false.
	 */
	public synchronized boolean isFileExist(String filename,String filetype)
	{
		
		if(filename!=null && filetype!=null)
		{	
			if(fileList.containsKey(filename.toLowerCase()))
				return true;
			else
			{
			
				if(filetype.equalsIgnoreCase(this.FILE_TYPE_IMAGE))
				{
					if(this.isSDAvailable)
					{
						File sdMainDirectory = Environment.getExternalStorageDirectory();
						File sdImageDirectory = new File(sdMainDirectory.getAbsolutePath()+File.separator+"Android"+File.separator+
							"data"+File.separator+GlobalApplication.getApplication().getPackageName()+File.separator+"cache"
							+File.separator+"iruleimages"+File.separator+filename);
							
						if(sdImageDirectory.exists() && sdImageDirectory.length()!=0)
						{
							Uri uri = Uri.fromFile(sdImageDirectory);
							fileList.put(filename.toLowerCase(), uri);
							return true;
						}
					}
					else {
						if(this.isInternalMediaisEnough)
						{
							File sdMainDirectory = GlobalApplication.getApplication().getFilesDir();
							File sdImageDirectory = new File(sdMainDirectory.getAbsolutePath()+File.separator
								+"iruleimages");
							File datafile = new File(sdImageDirectory.getAbsolutePath()+File.separator+filename);
							if(datafile.exists() && datafile.length()!=0)
							{
								Uri uri = Uri.fromFile(datafile);
								fileList.put(filename.toLowerCase(), uri);
								return true;
							}
						}
					}
					
				}

				// Not an else branch: an image that was not found also reaches this check, which
				// fails for the "image" type and falls through to false.
				if(filetype.equalsIgnoreCase(this.FILE_TYPE_XML))
				{
					if(this.isSDAvailable)
					{
						File sdMainDirectory = Environment.getExternalStorageDirectory();
						File sdImageDirectory = new File(sdMainDirectory.getAbsolutePath()+File.separator+"Android"+File.separator+
							"data"+File.separator+GlobalApplication.getApplication().getPackageName()
									+File.separator+"cache"+File.separator+filename);
							
						if(sdImageDirectory.exists() && sdImageDirectory.length()!=0)
						{
							Uri uri = Uri.fromFile(sdImageDirectory);
							fileList.put(filename.toLowerCase(), uri);
							return true;
						}
					}
					else {
						if(this.isInternalMediaisEnough)
						{
							File sdMainDirectory = GlobalApplication.getApplication().getFilesDir();
							File datafile = new File(sdMainDirectory.getAbsolutePath()+File.separator+filename);
							if(datafile.exists() && datafile.length()!=0)
							{
								Uri uri = Uri.fromFile(datafile);
								fileList.put(filename.toLowerCase(), uri);
								return true;
							}
						}
					}
					
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Deletes only files already known to the map. A successful delete also removes the entry
	 * from fileList.
	 */
	public synchronized boolean deleteFile(String filename)
	{
		boolean result = false;
		if(filename != null && fileList.containsKey(filename.toLowerCase()))
		{
		
			try
			{
				// Entries are always built with Uri.fromFile, so getPath gives the absolute
				// filesystem path.
				File datafile = new File(fileList.get(filename.toLowerCase()).getPath());
				boolean delete = datafile.delete();
				result = delete;
				// After a failed delete the entry stays, so later reads still resolve to the old
				// Uri.
				if(delete)
					fileList.remove(filename.toLowerCase());
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;

	}
	
	/**
	 * Only MEDIA_MOUNTED (read and write) counts; a read-only mount is treated as unavailable.
	 */
	private boolean isSDAvailable()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	/**
	 * Uses the cached Uri when present; filetype matters only for an uncached name. Returns null
	 * for a null name, a file not found or a failed open.
	 */
	public InputStream getFileStream(String filename,String filetype)
	{
		
		InputStream instream = null;
		if(filename!=null)
		{
			Uri curi = fileList.get(filename.toLowerCase());
			if(curi == null)// not cached yet, file has to be loaded from storage
			{
				instream = loadFileFromStorage(filename,filetype);
			}
			else {
				ContentResolver cr = GlobalApplication.getApplication().getContentResolver();
				if(cr != null)
				{
					try {
						instream = cr.openInputStream(curi);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return instream;
	}
	
	/**
	 * Picks the directory by type with the same layout saveFile uses. Both the directory and the
	 * file must already exist. A null or unknown type yields null with no exception.
	 */
	private InputStream loadFileFromStorage(String filename,String filetype)
	{
		InputStream instream = null;
		File datafile = null;
		File sdMainDirectory = null;
		Uri uri = null;
		try
		{
			if(filetype!=null)
			{
				if(filetype.equalsIgnoreCase(this.FILE_TYPE_XML))
				{
						if(this.isSDAvailable)
						{
							File sdMainDir = Environment.getExternalStorageDirectory();		
							sdMainDirectory = new File(sdMainDir.getAbsolutePath()+File.separator+"Android"+File.separator+
								"data"+File.separator+GlobalApplication.getApplication().getPackageName()
										+File.separator+"cache");
						}

					else if(this.isInternalMediaisEnough)
					{
						sdMainDirectory = GlobalApplication.getApplication().getFilesDir();
					}
				}
				
				if(filetype.equalsIgnoreCase(this.FILE_TYPE_IMAGE))
				{
					if(this.isSDAvailable)
					{
						File sdMainDir = Environment.getExternalStorageDirectory();			
						sdMainDirectory = new File(sdMainDir.getAbsolutePath()+File.separator+"Android"+File.separator+"data"
							+File.separator+GlobalApplication.getApplication().getPackageName()+File.separator+"cache"
							+File.separator+"iruleimages");
					}
					else if(isInternalMediaisEnough)
					{
						
						File sdMainDir = GlobalApplication.getApplication().getFilesDir();
						sdMainDirectory = new File(sdMainDir.getAbsolutePath()+File.separator+"iruleimages");
					}
				}

				if(sdMainDirectory!=null && sdMainDirectory.exists()) {
					datafile = new File(sdMainDirectory.getAbsolutePath()+File.separator+filename);
				}
			}
			if(datafile!=null && datafile.exists())
			{		
				uri = Uri.fromFile(datafile);
				instream =  GlobalApplication.getApplication().getContentResolver().openInputStream(uri);
			}

			// uri is non-null only if openInputStream did not throw, so a name is cached only once
			// a stream was really opened.
			if(uri!=null)//Put file info to memory
			{
				if(!fileList.containsKey(filename.toLowerCase()))
					fileList.put(filename.toLowerCase(), uri);
			}
		}catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return instream;
	}
	
	/**
	 * Gets the stream the same way getFileStream does, then reads all lines with the platform
	 * default charset. Each line is ended with "\n": "a\r\nb" becomes "a\nb\n". An empty file
	 * gives "", while no stream or a read error gives null.
	 */
	public String getFileStreamasString(String filename,String filetype)
	{
		InputStream fis_temp = null;
		
		if(filename!=null)
		{
			Uri curi = fileList.get(filename.toLowerCase());
			if(curi == null)// not cached yet, file has to be loaded from storage
			{
				fis_temp = loadFileFromStorage(filename,filetype);
			}
			else {
				ContentResolver cr = GlobalApplication.getApplication().getContentResolver();
				if(cr != null)
				{
					try {
						fis_temp = cr.openInputStream(curi);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		
		
		
		String ret = null;
		if(fis_temp != null) {
			BufferedReader reader = null;
		    try {
		        reader = new BufferedReader(new InputStreamReader(fis_temp));            
		        String line = null;
		        StringBuilder stringBuilder = new StringBuilder();
		        String ls = "\n";
		        while( ( line = reader.readLine() ) != null ) {
		            stringBuilder.append( line + ls );
		        }            
		        ret = stringBuilder.toString();
		    } catch(Exception e) {
		        e.printStackTrace();
		    } finally {
			    if(reader != null) {
			        try {
			            // Closing the reader also closes fis_temp, so the next close acts on a
			            // stream that is already closed.
			            reader.close();
			            fis_temp.close();
			        } catch (IOException e) {
			            e.printStackTrace();
			        }
			    }
			}
		}
		return ret;
	}

	/**
	 * Ignores file type and always targets the non-image location (cache or files directory). Mode
	 * "wt" opens the file write-only and truncates it. Returns null for a null name, no usable
	 * storage or a failed open. The Uri is cached only when no exception occurred.
	 */
	public OutputStream getFileStreamtoWrite(String filename)
	{
		File datafile = null;
		Uri uri = null;
		OutputStream outstream = null;

		try {
			if(filename!=null)
			{
				if(this.isSDAvailable)
				{
					File sd = Environment.getExternalStorageDirectory();
					File sdImageMainDirectory = new File(sd.getAbsolutePath()+File.separator+"Android"+File.separator+"data"
						+File.separator+GlobalApplication.getApplication().getPackageName()+File.separator+"cache");
					sdImageMainDirectory.mkdirs();
					datafile = new File(sdImageMainDirectory.getAbsolutePath()+File.separator+filename);
				}
				else
				{
					if(isInternalMediaisEnough)
					{
						File sd = GlobalApplication.getApplication().getFilesDir();
						datafile = new File(sd.getAbsolutePath()+File.separator+filename);
	
							
						
					}else
						return outstream;
					
				}
				if(datafile!=null) {
					if(!datafile.exists())
						datafile.createNewFile();	
					uri = Uri.fromFile(datafile);
					outstream = GlobalApplication.getApplication().getContentResolver().openOutputStream(uri, "wt");
				}

			}
				
		}catch(FileNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}catch(IOException e)
		{
			// Clearing uri keeps a file that could not be opened out of the map.
			uri = null;
			e.printStackTrace();
		}
		catch(Exception e)
		{
			uri = null;
			e.printStackTrace();
		}
		if(uri!=null) {
			if(!fileList.containsKey(filename.toLowerCase()))
				fileList.put(filename.toLowerCase(), uri);
		}
		return outstream;
	}

	/**
	 * Measures the total capacity of /data, not its free space. Any StatFs failure leaves the
	 * result false.
	 */
	private boolean testInternalMediaStorageEnough()
	{
		long blockCount 				= 0;
		long blocklen 					= 0;
		long totalStorageMb 			= 0;
		boolean result					= false;
		
		try {
			StatFs stat = new StatFs("/data");
			blocklen = stat.getBlockSize(); // block len in bytes
			blockCount = stat.getBlockCount(); // total block count
			// convert to MB
			totalStorageMb = blocklen * blockCount / 1048576;
			// Capacity must be strictly above 1000 MB; exactly 1000 MB fails.
			if (totalStorageMb > 1000)//Any higher value required change check here
				result = true;

		} catch (Exception e) {
		}
		
		return result;
	}


}
