/*
 * Loads a sprite sheet once through a lazily created singleton and slices it into nineteen
 * 33-pixel-high body frames, eight 16x8 head frames, two label images and an 11x8 glyph block.
 * assemble returns fresh copies of every body frame, optionally pasting a chosen head into the
 * frames that carry one and recolouring accent pixels with a random colour. Because the results
 * are copies, callers can change them without touching the cached frames. Load failures in the
 * constructor are printed rather than thrown.
 */
package app.graphics;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/** Assembles sprite parts cut from /stuff.png */
public class ImageAssembler {
    /**
     * assemble accepts headIndex from MIN_INDEX to MAX_INDEX inclusive; MAX_INDEX also equals the
     * number of head frames sliced.
     */
    static final int MAX_INDEX = 8;
    static final int MIN_INDEX = 0;
    
    private Vector bodies = new Vector(); // short[] - body part frames
    private Vector heads = new Vector(); // short[] - 16x8 head frames
    private short[][] labels = new short[2][];
    private short[] smallGlyphs = new short[11*8];
    
    private Random random = new Random();

    /** { width, height } */
    static final int[][] partSizes = {
        {16, 33}, {16, 33}, {16, 33}, {22, 33}, {21, 33}, {18, 33}, {24, 33}, {16, 33}, {23, 33}, {24, 33}, {16, 33}, {19, 33}, {26, 33}, {32, 33}, {22, 33}, {17, 33}, {19, 33}, {18, 33}, {26, 33}
    };
    
    /** Position of a part in the sheet: six parts per 33-pixel row. */
    static private int[] partPosition(int partIndex) {
        int x = 0, y = 0;
        for (int i = 0; i < partIndex%6; i++) {
            // Widths of the earlier parts in the same row are summed; for example, part 8 is in
            // row 8/6 = 1, column 2, so x = 24+16 = 40 (parts 6 and 7) and y = 33.
            x += partSizes[i+(partIndex/6)*6][0];
        }
        for (int i = 0; i < partIndex/6; i++) y += 33;
        return new int[] { x, y };
    }

    /** { x, y } */
    private static final int[][] partOffsets = { // top left corner of the head
        {0, 1}, {0, 0}, {0, 0}, {4, 0}, {0, 1}, {0, 1}, {4, 1}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {3, 9}
    };
    
    private final static short[] accents = {
        (short) 0xF390, (short) 0xFFC0, (short) 0xF099, (short) 0xF609, (short) 0xF808
    };
    
    static private ImageAssembler instance;
    
    static ImageAssembler getInstance() {
        if (instance == null) instance = new ImageAssembler();
        return instance;
    }
    
    private ImageAssembler() {
        try {
            loadSprites();
        } catch (Exception e) {
            System.out.println("ImageAssembler: " + e.toString());
        }
    }
    
    /** Loads /stuff.png, and organizes each sprite block*/
    private void loadSprites() throws Exception {
        Image image = loadImage("/stuff.png", 7263);
        
        DirectGraphics dg = DirectUtils.getDirectGraphics(image.getGraphics());
        int width = image.getWidth();
        int height = image.getHeight();
        
        short[] src = new short[width*height];
        dg.getPixels(src, 0, width, 0, 0, width, height, dg.getNativePixelFormat());
        
        image = null;
        System.gc();
        dg = null;
        
        // parse body parts
        for (int i = 0; i < partSizes.length; i++) {
            int partWidth = partSizes[i][0];
            int partHeight = partSizes[i][1];
            
            int[] partPos = partPosition(i);
            
            short[] frame = new short[partWidth*partHeight];
            for (int y = 0; y < partHeight; y++)
                for (int x = 0; x < partWidth; x++)
                    frame[y*partWidth+x] = src[(y+partPos[1])*width+x+partPos[0]];
            
            bodies.addElement(frame);
        }
        
        // parse heads
        for (int i = 0; i < MAX_INDEX; i++) {
            // Heads 0 to 6 lie side by side in a row starting at (24,102), 16 pixels apart; head 7
            // is taken from (40,114) instead.
            short[] temp = new short[16*8];
            
            for (int y = 0; y < 8; y++)
                for (int x = 0; x < 16; x++)
                    temp[y*16+x] = i == 7 ? src[(y+114)*width+x+40] : src[(y+102)*width+i*16+x+24];
                
            heads.addElement(temp);
        }

        // parse labels
        labels[0] = new short[10*15];
        // Label 0 is 10x15 from (109,8) and label 1 is 16x10 from (109,23), just below it; the
        // glyph block comes from (109,0), above both.
        for (int y = 0; y < 15; y++)
            for (int x = 0; x < 10; x++)
                labels[0][y*10+x] = src[(y+8)*width+x+109];

        labels[1] = new short[16*10];
        for (int y = 0; y < 10; y++)
            for (int x = 0; x < 16; x++)
                labels[1][y*16+x] = src[(y+23)*width+x+109];

        // parse the 11x8 glyph block
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 11; x++)
                smallGlyphs[y*11+x] = src[y*width+x+109];
    }
    
    /** Assembly point of each image */
    short[][] assemble(final int headIndex) {
        if (headIndex > MAX_INDEX || headIndex < MIN_INDEX) throw new IllegalArgumentException("headIndex exceeds maximum!");
        
        // clone body parts
        final short[][] working = new short[partSizes.length][];
        // working only holds references to the cached frames; the copies made next are what get
        // changed and returned.
        for (int i = 0; i < partSizes.length; i++) working[i] = (short[]) bodies.elementAt(i);
        
        short[][] newWorking = new short[partSizes.length][];
        for (int i = 0; i < partSizes.length; i++) {
            newWorking[i] = new short[working[i].length];
            System.arraycopy(working[i], 0, newWorking[i], 0, working[i].length);
        }
        
        // Index 0 means no head, so plain copies are returned without pasting or recolouring.
        if (headIndex == 0) return newWorking;
        
        // head frames are numbered from 1
        final short[] head = (short[]) heads.elementAt(headIndex-1);
        
        // put head in correct place
        for (int i = 0; i < 15; i++) {
            // Only parts 0 to 6 and part 14 carry a head.
            if ((i > 6 && i != 14) || i == 8 || i == 9) continue;
            
            // Rows above the head's top offset are cleared to zero; for example, part 14 with
            // offset {3,9} loses rows 0 to 8, and then rows 9 to 16, columns 3 to 18 of its
            // 22-pixel width receive the head.
            for (int y = 0; y < partOffsets[i][1]; y++)
                for (int x = 0; x < partSizes[i][0]; x++)
                    newWorking[i][y*(partSizes[i][0])+x] = 0x0000;
                
            for (int y = partOffsets[i][1]; y < partOffsets[i][1]+8; y++)
                for (int x = partOffsets[i][0]; x < partOffsets[i][0]+16; x++)
                    newWorking[i][y*(partSizes[i][0])+x] = head[(y-partOffsets[i][1])*16+x-partOffsets[i][0]];
        }
        
        // recolour accent pixels
        short accent = accents[Math.abs(random.nextInt()%accents.length)];
        
        // Math.abs of nextInt modulo 5 yields 0 to 4, so one of the five accents is chosen per
        // call and used for every frame of this assembly.
        for (int i = 0; i < partSizes.length; i++) {
            for (int y = 0; y < partSizes[i][1]; y++)
                for (int x = 0; x < partSizes[i][0]; x++) {
                    // ORing with 0xFF sets the low eight bits, so the test matches any pixel whose
                    // high byte equals that of either key value, whatever its low byte.
                    short pixel = (short) (newWorking[i][y*(partSizes[i][0])+x]|0xFF);
                    
                    if (pixel == (short) 0xF4FF || pixel == (short) 0xF3FF) newWorking[i][y*(partSizes[i][0])+x] = accent;
                    // For the last head index, pixels equal to exactly 0xFFFF become the bitwise
                    // inverse of the accent with the top four bits forced on; this check runs
                    // after the accent swap on the same pixel.
                    if (headIndex == MAX_INDEX && newWorking[i][y*(partSizes[i][0])+x] == (short)0xFFFF) newWorking[i][y*(partSizes[i][0])+x] = (short)(~accent|0xF000);
                }
        }
        
        return newWorking;
    }
    
    public static Image loadImage(String filename, int fileSize) throws IllegalArgumentException {
        byte[] data = new byte[fileSize];
        try {
            InputStream stream = Runtime.getRuntime().getClass().getResourceAsStream(filename);
            // Up to fileSize bytes are read, over as many reads as the stream needs, and any
            // failure, including a missing resource, surfaces as IllegalArgumentException.
            int read = 0, count;
            while (read < fileSize && (count = stream.read(data, read, fileSize - read)) > 0) read += count;
            stream.close();
        } catch (Exception e) {
            throw new IllegalArgumentException("IOException!");
        }
        return DirectUtils.createImage(data, 0, fileSize);
    }

    // --- getters
    
    short[][] getLabels() {
        // Returns the internal array itself, so changes made by callers show in later calls.
        return labels;
    }

}
