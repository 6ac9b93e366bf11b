/*
 * Checks ImageAssembler against a test sheet in which every pixel names where it came from, so a
 * wrong copy shows up as a wrong colour. Each frame is row-major at its part's width; part 0 is 16
 * wide, so row r, column c of that part is index r*16 + c.
 */
package app.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.Phone;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Assembles from the test data's stuff.png: body part i is 0xF5 i%16 i/16+1, head h is 0xF6 h A,
 * and part 0 holds an accent pixel 0xF4AB at (2,20) and a white one at (3,20).
 */
public class ImageAssemblerTest {
    static final short[] ACCENTS = { (short) 0xF390, (short) 0xFFC0, (short) 0xF099, (short) 0xF609, (short) 0xF808 };
    static ImageAssembler assembler;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        assembler = ImageAssembler.getInstance();
    }

    /**
     * Builds the nibbles 0xF5, i%16 and i/16+1; part 18, for example, gives 0xF501 + (2 << 4) + 1
     * = 0xF522.
     */
    static short bodyColour(int part) {
        return (short) (0xF501 + (part % 16 << 4) + part / 16);
    }

    @Test
    public void plainAssemblyCopiesEveryBodyFrame() {
        short[][] frames = assembler.assemble(0);
        assertEquals(19, frames.length);
        for (int i = 0; i < 19; i++) {
            assertEquals(ImageAssembler.partSizes[i][0] * 33, frames[i].length);
            assertEquals(bodyColour(i), frames[i][frames[i].length - 1]);
        }
        assertEquals((short) 0xF4AB, frames[0][20 * 16 + 2]);
        // Writing into a returned frame and then assembling again shows that assemble hands out a
        // fresh copy.
        frames[7][0] = 0;
        assertEquals(bodyColour(7), assembler.assemble(0)[7][0]);
        assertSame(assembler, ImageAssembler.getInstance());
        assertEquals(0xF777, assembler.getLabels()[0][0] & 0xFFFF);
        assertEquals(0xF888, assembler.getLabels()[1][16 * 10 - 1] & 0xFFFF);
    }

    @Test
    public void headsArePastedAndAccentsRecoloured() {
        for (int head = 1; head <= 8; head++) {
            short[][] frames = assembler.assemble(head);
            // Head 3, for example, gives 0xF62A. The head covers rows 1 to 8 of frame 0, leaving
            // row 0 transparent and row 9 body. In the 22-wide frame 14 the head starts at row 9,
            // column 3, and frame 8 gets none at row 1.
            short head0 = (short) (0xF60A + (head - 1 << 4));
            assertEquals(0, frames[0][0]);
            assertEquals(head0, frames[0][16 + 0]);
            assertEquals(head0, frames[0][8 * 16 + 15]);
            assertEquals(bodyColour(0), frames[0][9 * 16]);
            assertEquals(head0, frames[14][9 * 22 + 3]);
            assertEquals(0, frames[14][8 * 22 + 3]);
            assertEquals(bodyColour(14), frames[14][9 * 22 + 2]);
            assertEquals(bodyColour(8), frames[8][16]);
            // The accent at (2,20) becomes one of ACCENTS. The white pixel beside it stays white
            // except with head 8, where it becomes the accent's inverse, made opaque.
            short accent = frames[0][20 * 16 + 2];
            assertTrue(Arrays.toString(ACCENTS), Arrays.binarySearch(sorted(), accent) >= 0);
            assertEquals(head == 8 ? (short) (~accent | 0xF000) : (short) 0xFFFF, frames[0][20 * 16 + 3]);
        }
    }

    /**
     * binarySearch needs a sorted array, so the test searches a sorted copy.
     */
    static short[] sorted() {
        short[] accents = ACCENTS.clone();
        Arrays.sort(accents);
        return accents;
    }

    @Test
    public void outOfRangeHeadAndMissingSheetAreRefused() {
        // Heads run from 0 to 8, and values just outside that range on both sides are refused.
        for (int head : new int[] { -1, 9 })
            try {
                assembler.assemble(head);
                fail("head " + head);
            } catch (IllegalArgumentException expected) {
            }
        try {
            ImageAssembler.loadImage("/missing.png", 100);
            fail("missing sheet");
        } catch (IllegalArgumentException expected) {
        }
    }
}
