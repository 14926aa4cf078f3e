package com.melvaza.ui.teamsite.imgeditor;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.auth.AuthenticationContext;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This command is used to save image data into a file.
 * It sends the output stream data to it in pieces and then reconstructs the image from them after receiving the last piece
 */
public class SaveImageCommand implements Command {

	/**
	 * Constructor
	 */
	public SaveImageCommand(CommandParameters params) {}

    /** Logger */
    protected final Log mLogger = LogFactory.getLog(getClass());
    
    /**
     * the command handler method. Return SUCCESS for every case whether it is uploading or saving
     */
    public CommandForward canHandle(ContextSet contextSet, Object currentObject) {
        return CommandForward.SUCCESS;
    }
    
    /**
     * @see com.melvaza.ui.base.command.Command#isAllowed(ContextSet)
     */
    public int isAllowed(ContextSet ctx) {
        return AuthorizationManager.IS_ALLOWED;
    }
    
    /**
     * Get the context descriptors
     */
    public CommandContextDescriptor[] getNeededContexts() {
        return new CommandContextDescriptor[] { 
            new CommandContextDescriptor(AuthenticationContext.class),
            new CommandContextDescriptor(CSClientContext.class),
            new CommandContextDescriptor(SaveImageContext.class),
        };
    }
    
    /**
     * Dispatches to the upload or save step depending on the requested action
     */
    public CommandForward execute(ContextSet ctx) throws Exception {
        ErrorContext errorCtx = (ErrorContext) ctx.getContext(ErrorContext.class);
        SaveImageContext saveCtx = (SaveImageContext) ctx.getContext(SaveImageContext.class);
        CSClientContext csCtx = (CSClientContext) ctx.getContext( CSClientContext.class );
        
        try {
        	String action = saveCtx.getAction();
        	
        	if (action.equals("upload")) {
        		return doUpload(saveCtx, csCtx);
        	} else if (action.equals("save")) {
        		return doSave(saveCtx, csCtx);
        	}
        	
        	return CommandForward.ERROR;
			
        } catch (Exception e) {
            mLogger.warn("Error: ", e);
            errorCtx.addError(e.getMessage(), e);
            return CommandForward.ERROR;
        }
    }
    
    /**
     * Upload a chunk of data to a temp file
     * 
     * @param ctx The context for this save event
     * @param csCtx a reference to the client context
     * @return <code>SUCCESS</code> once the chunk is stored
     */
    private CommandForward doUpload(SaveImageContext ctx, CSClientContext csCtx) throws Exception {
    	ImageChunk chunk = new ImageChunk(
    		csCtx.getCSClient().getContext().getSessionString(), // session 
    		ctx.getVPath(), // vpath
    		ctx.getTime(), // timestamp
    		Integer.parseInt(ctx.getUploadIndex()), // index
    		ctx.getUploadData() // data
    	);
    	
    	SaveImageUtils saver = SaveImageUtils.getInstance();
    	saver.storeChunk(chunk);
    	
    	return CommandForward.SUCCESS;
    }
    
    /**
     * Reconstruct the edited image and write it back to the server
     * 
     * @param ctx The context for this save event
     * @return <code>SUCCESS</code> if the operation succeeds, <code>ERROR</code> otherwise
     */
    private CommandForward doSave(SaveImageContext ctx, CSClientContext csCtx) throws Exception {
    	BufferedImage image = null;
    	WritableRaster raster = null;
    	
		int width = Integer.parseInt(ctx.getWidth());
		int height = Integer.parseInt(ctx.getHeight());
		
    	SaveImageUtils saver = SaveImageUtils.getInstance();
    	String sessionId = csCtx.getCSClient().getContext().getSessionString();
    	List<ImageChunk> chunks = saver.loadChunks(sessionId, ctx.getVPath(), ctx.getTime());
    	
    	int dataSize = 0;
    	for (int i = 0; i < chunks.size(); i++) {
    		dataSize += chunks.get(i).length();
    	}
    	
    	if (dataSize > 15360000) {
    		saver.cleanChunks(sessionId, ctx.getVPath(), ctx.getTime());
    		throw new Exception("Image too large to save.");
    	}
    	
    	int[] pixelInts = new int[dataSize];
    	int pos = 0;
    		
    	if (ctx.getType().equals("image/jpeg")) {
    		
        	for (int i = 0; i < chunks.size(); i++) {
        		int[] data = chunks.get(i).getData();
        		for (int p = 0; p < data.length; p++) {
        			if ((p+1)%4 != 0) {
	        			pixelInts[pos] = data[p];
	        			pos++;
        			}
        		}
        	}
        	    
    		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    		raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, height, 3, null);
    		
    	} else if (ctx.getType().equals("image/png")) {
    	
        	for (int i = 0; i < chunks.size(); i++) {
        		int[] data = chunks.get(i).getData();
        		for (int p = 0; p < data.length; p++) {
        			pixelInts[pos++] = data[p];
        		}
        	}
        	
    		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    		raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, height, 4, null);
    		
    	} else if (ctx.getType().equals("image/gif")) {
    	
    		// Every fourth value (alpha) is forced to fully opaque for GIFs
        	for (int i = 0; i < chunks.size(); i++) {
        		int[] data = chunks.get(i).getData();
        		for (int p = 0; p < data.length; p++) {
        			if ((p+1)%4 == 0) {
        				pixelInts[pos] = 255;
        			} else {
        				pixelInts[pos] = data[p];
        			}
        			pos++;
        		}
        	}
        	
    		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    		raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, height, 4, null);
    		
    	}
		
        CSClient client = csCtx.getCSClient();
        CSVPath path = new CSVPath(ctx.getVPath());
        CSSimpleFile file = null;
        
        try {
    	raster.setPixels(0, 0, width, height, pixelInts);
    	image.setData(raster);
    	
        if (ctx.getOriginalVPath().equals(ctx.getVPath())) {
        	file = (CSSimpleFile) client.getFile(path);
        } else {
        	CSVPath originalPath = new CSVPath(ctx.getOriginalVPath());
        	CSSimpleFile originalFile = (CSSimpleFile) client.getFile(originalPath);
        	originalFile.copy(path.getAreaRelativePath(), true);
        	file = (CSSimpleFile) client.getFile(path);
        }
        } catch (Exception e) {
            saver.cleanChunks(sessionId, ctx.getVPath(), ctx.getTime());
            throw e;
        }
    	
        OutputStream tsos = null;
        
        try {
            tsos = file.getOutputStream(true);
            String format = ctx.getType().substring(ctx.getType().lastIndexOf("/")+1);
            ImageIO.setUseCache(true);
            ImageIO.write(image, format, tsos);
        } catch (IOException ioe) {
            mLogger.error("Unable to save image file", ioe); 
            return CommandForward.ERROR;
        } finally {
            if (tsos != null) {
                try {
                    tsos.close();
                } catch (IOException ioe) {} // Ignore
            }
            // Clean up all temporary files 
            saver.cleanChunks(sessionId, ctx.getVPath(), ctx.getTime());
            // aid the garbage collector
            image.flush();
            raster = null;
            image = null;
            pixelInts = null;
            chunks = null;
            System.gc(); // give a hint to the GC
            System.runFinalization();
        }
        
        return CommandForward.SUCCESS;
    }
}
