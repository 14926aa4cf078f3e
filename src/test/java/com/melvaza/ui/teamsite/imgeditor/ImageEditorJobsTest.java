/*
 * Sets up one workarea for the class, then works the image editor over HTTP. Uploads send pixel
 * chunks as comma separated R,G,B,A values keyed by a time token and a chunk index; a save with
 * width, height and type assembles them into the target file, which may be the image itself or a
 * new copy, and removes the temporary chunk files. Saved bytes are decoded with ImageIO to check
 * size and pixels, and chunkKept looks for chunk 0 in the temporary folder.
 */
package com.melvaza.ui.teamsite.imgeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.WebAppServer;
import com.melvaza.ui.teamsite.filesys.TestWorkareas;
import com.melvaza.ui.teamsite.launchpad.LaunchPadServletTest;

/**
 * The image editor: opened for images through the edit entry, and saving the edited pixels sent in chunks (kept
 * under the temporary folder's tsimged until the save), on a workarea of alice's with images/pic.png.
 */
public class ImageEditorJobsTest
{
    private static final String SAVE = "/command/iw.teamsite.imgeditor.save_image";
    /**
     * Vpath of the shared workarea, set once before the tests and used by both.
     */
    private static String area;

    @BeforeClass
    public static void makeAWorkarea() throws Exception
    {
        area = LaunchPadServletTest.workarea("alice");
        // The content is plain text, yet the edit entry still opens the image editor for this
        // name.
        TestWorkareas.write("alice", area + "/images/pic.png", "not yet a picture");
        // A non-image file, for the launchpad side of the edit entry.
        WebAppServer.sdk("alice").getWorkarea(new CSVPath(area), true).createSimpleFile(new CSAreaRelativePath("docs/a.txt"));
    }

    private static BufferedImage image(String vpath) throws Exception
    {
        CSSimpleFile f = (CSSimpleFile) WebAppServer.sdk("alice").getFile(new CSVPath(vpath));
        // Reads the whole file in one call, so its size must fit in an int; ImageIO.read returns
        // null for bytes it cannot decode.
        return ImageIO.read(new ByteArrayInputStream(f.read(0, (int) f.getSize())));
    }

    private static boolean chunkKept(String time)
    {
        // Chunks are kept under TEMP_FILE_DIR in the JVM temp directory, possibly in subfolders,
        // hence the recursive listing.
        File dir = new File(System.getProperty("java.io.tmpdir"), SaveImageUtils.TEMP_FILE_DIR);
        for (File f : FileUtils.listFiles(dir, null, true))
        {
            // Chunk 0 of a save is stored as 0_<time>.tmp.
            if (f.getName().equals("0_" + time + ".tmp"))
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theEditEntryOpensImagesInTheImageEditorAndOtherFilesInTheLaunchpad() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        WebAppServer.Response image = alice.get("/command/iw.teamsite.launchpad.edit?vpath=" + area + "/images/pic.png");
        assertTrue(image.body, image.body.contains("<h1>Image editor</h1>"));
        assertTrue(image.body, image.body.contains("<dd class=\"vpath\">//localhost" + area + "/images/pic.png</dd>"));
        WebAppServer.Response text = alice.get("/command/iw.teamsite.launchpad.edit?vpath=" + area + "/docs/a.txt");
        assertTrue(text.body, text.body.contains("<h1>Edit file</h1>"));
        // Opening the editor does not lock the image.
        assertEquals(false, WebAppServer.sdk("alice").getFile(new CSVPath(area + "/images/pic.png")).isLocked());
    }

    @Test
    public void theEditedPixelsAreSavedFromTheirChunksIntoTheImageOrACopy() throws Exception
    {
        WebAppServer.Client alice = WebAppServer.signIn("alice");
        String pic = area + "/images/pic.png";
        // A unique time token keeps this save's chunks apart from any other.
        String time = "test_" + System.nanoTime();
        alice.post(SAVE, "action", "upload", "vpath", pic, "time", time, "i", "0", "d", "255,0,0,255");
        alice.post(SAVE, "action", "upload", "vpath", pic, "time", time, "i", "1", "d", "0,0,255,128");
        assertTrue(chunkKept(time));
        WebAppServer.Response r = alice.post(SAVE, "action", "save", "vpath", pic, "originalVpath", pic, "time", time,
                "saveWidth", "2", "saveHeight", "1", "saveType", "image/png");
        assertTrue(r.body, r.body.contains("<h1>Done</h1>"));
        BufferedImage saved = image(pic);
        // Example: RGBA 255,0,0,255 reads back as ARGB 0xFFFF0000 and 0,0,255,128 as 0x800000FF,
        // giving a 2 by 1 image with the chunks in index order.
        assertEquals(Arrays.asList(2, 1, 0xFFFF0000, 0x800000FF),
                Arrays.asList(saved.getWidth(), saved.getHeight(), saved.getRGB(0, 0), saved.getRGB(1, 0)));
        // The save removed its chunk file.
        assertTrue(!chunkKept(time));

        String copy = area + "/images/copy.gif";
        // The same time token is reused after the first save cleared its chunks.
        alice.post(SAVE, "action", "upload", "vpath", copy, "time", time, "i", "0", "d", "0,255,0,7");
        alice.post(SAVE, "action", "save", "vpath", copy, "originalVpath", pic, "time", time,
                "saveWidth", "1", "saveHeight", "1", "saveType", "image/gif");
        // The GIF pixel reads back fully opaque green although alpha 7 was sent.
        assertEquals(0xFF00FF00, image(copy).getRGB(0, 0));
        // Saving to a copy leaves the original at 2 pixels wide.
        assertEquals(2, image(pic).getWidth());

        // A save without size and type is refused.
        assertTrue(alice.post(SAVE, "action", "save", "vpath", pic, "time", time).body
                .contains("Missing a required parameter for saving"));
        // An action other than upload or save, here crop, is rejected.
        assertTrue(alice.post(SAVE, "action", "crop", "vpath", pic, "time", time).body.contains("Invalid 'action' parameter"));
    }
}
