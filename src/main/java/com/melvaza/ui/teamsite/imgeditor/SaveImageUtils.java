/*
 * Keeps the pieces of an uploaded image as gzip-compressed, serialized ImageChunk objects in
 * temporary files, reads them back in index order and deletes them. A single shared instance is
 * used, and the first getInstance call empties or creates the base folder. Files sit at
 * <temp>/tsimged/<session hash>/<vpath hash>/<index>_<timestamp>.tmp. Callers store each piece
 * with storeChunk, then call loadChunks and finally cleanChunks. Both loadChunks and cleanChunks
 * count up from index 0 and stop at the first missing file, so indices must be contiguous from 0.
 */
package com.melvaza.ui.teamsite.imgeditor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class used for Image Editor support.
 * Handles the temporary file storage system.
 */
public class SaveImageUtils {
    public static final String TEMP_FILE_DIR = "tsimged";
    
    /**
     * Created once inside the synchronized getInstance, which guards the check against concurrent
     * first calls.
     */
    private static SaveImageUtils instance = null;
    
    /**
     * Default Logger
     */
    protected static final Log mLogger = 
        LogFactory.getLog(SaveImageUtils.class.getName());	
    
	/**
	 * Cached base folder; getImgEdTempPath fills it once, and every later call returns the same
	 * string.
	 */
	private String tempHome = null;
	
	private SaveImageUtils() {}

	/**
	 * Gets the singleton instance of this class
	 * 
	 * @return the instance
	 */
	public synchronized static SaveImageUtils getInstance() {
		// The folder is cleaned only when the instance is first built, which removes chunk files
		// left by an earlier run; a failed clean is only logged.
		if (instance == null) {
			instance = new SaveImageUtils();
			
			// Clean the temp folder
			File tempDir = new File(instance.getImgEdTempPath());
			
			if (tempDir.exists()) {
				try {
					FileUtils.cleanDirectory(tempDir);
				} catch (IOException ioe) {
					mLogger.warn("Unable to clean temp folder");
				}
			} else {
				tempDir.mkdirs();
			}
		}
		
		return instance;
	}
	
	private String getImgEdTempPath() {
		// Tries the java.io.tmpdir property first, then the environment variables temp, TMPDIR,
		// tmp and TMP, and falls back to "/tmp", also on a SecurityException. For example, a
		// tmpdir of "/var/tmp" gives "/var/tmp/tsimged" on Unix.
		if (tempHome == null) {
			try {
				tempHome = System.getProperty("java.io.tmpdir");
				
				if (tempHome == null) {
					tempHome = System.getenv("temp");
				}
				if (tempHome == null) {
					tempHome = System.getenv("TMPDIR");
				}
				if (tempHome == null) {
					tempHome = System.getenv("tmp");
				}
				if (tempHome == null) {
					tempHome = System.getenv("TMP");
				}
				
				if (tempHome == null) {
					tempHome = "/tmp";
				}
			} catch (SecurityException se) {
				tempHome = "/tmp";
			}
			
			tempHome = tempHome + File.separator + TEMP_FILE_DIR;
		}
		
		return tempHome;
	}
	
	public String getSessionTempPath(String sessionId) {
		// The folder name is the session string's hashCode, which can be negative, such as
		// "-1234". Two sessions with equal hashes share one folder.
		return (getImgEdTempPath() + File.separator + sessionId.hashCode());
	}
	
	public File getSessionTemp(String sessionId) throws IOException {
		File temp = new File(getSessionTempPath(sessionId));
		
		if (!temp.exists()) {
			temp.mkdirs();
		}
		
		return temp;
	}
	
	public String getImageTempPath(String sessionId, String vpath) {
		return (getSessionTempPath(sessionId) + File.separator + vpath.hashCode());
	}
	
	public File getImageTemp(String sessionId, String vpath) throws IOException {
		File temp = new File(getImageTempPath(sessionId, vpath));
		
		if (!temp.exists()) {
			temp.mkdirs();
		}
		
		return temp;
	}
	
	public String getChunkFileName(ImageChunk chunk) {
		// Index 3 with timestamp "42" gives "3_42.tmp". The index and timestamp together keep
		// separate save attempts for the same vpath apart.
		return chunk.getIndex() + "_" + chunk.getTimestamp() + ".tmp";
	}
	
	private File getChunkFile(File tempDir, ImageChunk chunk) throws IOException {
		File tempFile = new File(tempDir, getChunkFileName(chunk));
		// The timestamp comes from a request parameter, so the canonical check throws an
		// IOException when the resolved name lands outside tempDir, for example if it contains
		// separators and "..".
		String base = tempDir.getCanonicalPath() + File.separator;
		
		if (!tempFile.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid Image data temp file name");
		}
		
		return tempFile;
	}
	
	public void storeChunk(ImageChunk chunk) throws IOException {
		FileOutputStream fos = null;

		try {
			File tempDir = getImageTemp(chunk.getSessionId(), chunk.getVpath());
			File tempFile = getChunkFile(tempDir, chunk);
			// Writes through a 2048-byte buffer, then gzip, then Java serialization. Closing oos
			// writes the gzip trailer, and the finally block still closes fos when an earlier step
			// fails. A chunk with the same index and timestamp overwrites the old file.
			fos = new FileOutputStream(tempFile);
	    	BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
	    	GZIPOutputStream gos = new GZIPOutputStream(bos);
			ObjectOutputStream oos = new ObjectOutputStream(gos);
			oos.writeObject(chunk);
			oos.flush();
			oos.close();
			
	    } catch (Exception e) {
	    	throw new IOException( "Problem saving Image data temp file", e);

	    } finally {
	    	if(fos != null) {
	    		try {
	    			fos.close();
	    		} catch (Exception ee) {}
	    	}
	    }
	}
	
	public ImageChunk loadChunk(String sessionId, String vpath, String timestamp, int index) throws IOException {
		// This chunk with null data only serves to build the file name, and it is returned
		// unchanged if the stored object is not an ImageChunk. A missing file surfaces as an
		// IOException.
		ImageChunk chunk = new ImageChunk(sessionId, vpath, timestamp, index, null);
		FileInputStream fis = null;

		try {
			File tempDir = getImageTemp(sessionId, vpath);
			File tempFile = getChunkFile(tempDir, chunk);
	    	fis = new FileInputStream(tempFile);
	    	BufferedInputStream bis = new BufferedInputStream(fis);
	    	GZIPInputStream gis = new GZIPInputStream(bis);
	    	ObjectInputStream ois = new ObjectInputStream(gis);
	    	Object o = ois.readObject();
	    	
	    	if (o != null && o instanceof ImageChunk) {
	    		chunk = (ImageChunk) o;
	    	}
	    	
	    	ois.close();

	    } catch (Exception e) {
	    	throw new IOException( "Problem loading Image data temp file", e);

	    } finally {
	    	if (fis != null) {
	    		try {
	    			fis.close();
	    		} catch (Exception ee) {}
	    	}
	    }
		
		return chunk;
	}
	
	public List<ImageChunk> loadChunks(String sessionId, String vpath, String timestamp) throws IOException {
		List<ImageChunk> chunks = new LinkedList<ImageChunk>();
		int index = 0;
		
		// Reads index 0, 1, 2 and so on until a file is absent. If files 0, 1 and 3 exist, only
		// two chunks come back and chunk 3 is ignored.
		while (true) {
			ImageChunk chunk = new ImageChunk(sessionId, vpath, timestamp, index++, null);
			FileInputStream fis = null;

			try {
				File tempDir = getImageTemp(sessionId, vpath);
				File tempFile = getChunkFile(tempDir, chunk);
				
				if (!tempFile.exists()) {
					break;
				}
				
		    	fis = new FileInputStream(tempFile);
		    	BufferedInputStream bis = new BufferedInputStream(fis);
		    	GZIPInputStream gis = new GZIPInputStream(bis);
		    	ObjectInputStream ois = new ObjectInputStream(gis);
		    	Object o = ois.readObject();
		    	
		    	if (o != null && o instanceof ImageChunk) {
		    		chunk = (ImageChunk) o;
		    	}
		    	
		    	chunks.add(chunk);
		    	ois.close();

		    } catch (Exception e) {
		    	throw new IOException( "Problem loading Image data temp file", e);

		    } finally {
		    	if (fis != null) {
		    		try {
		    			fis.close();
		    		} catch (Exception ee) {}
		    	}
		    }
		
		}
		
		return chunks;
	}
	
	public void cleanChunks(String sessionId, String vpath, String timestamp) {
		int index = 0;
		
		while (true) {
			// Deletes files from index 0 up to the first missing one and stops silently on any
			// error, logging it only at debug level. The session and image folders are left in
			// place.
			ImageChunk chunk = new ImageChunk(sessionId, vpath, timestamp, index++, null);
			
			try {
				File tempDir = getImageTemp(sessionId, vpath);
				File tempFile = getChunkFile(tempDir, chunk);
		    	
		    	if (tempFile.exists()) {
		    		tempFile.delete();
		    	} else {
		    		break;
		    	}
		    	
		    } catch (Exception e) {
		    	mLogger.debug( "Unable to clean up Image Editor temp file" );
		    	break;
		    }
		}
		
	}
	
}
