/*
 * Splits 205 into three 13×15 digit images in reading order. It checks two corners of each image
 * for the digit's colour 0x110000*d + 0x2233, which is 0x552233 for 5. Zero gives a single image.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import app.Phone;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Cuts the test data's numbers.png, whose digit d is coloured 0x112233 * d + 0x2233. */
public class DigitImagesTest {
    @Test
    public void scoreBecomesItsDigitsInReadingOrder() throws Exception {
        Phone.start();
        DigitImages digits = new DigitImages();
        Image[] images = digits.getDigits(205);
        assertEquals(3, images.length);
        int[] expected = { 2, 0, 5 };
        for (int i = 0; i < 3; i++) {
            assertEquals(13, images[i].getWidth());
            assertEquals(15, images[i].getHeight());
            assertEquals(0x110000 * expected[i] + 0x2233, Phone.rgb(images[i], 0, 0));
            assertEquals(0x110000 * expected[i] + 0x2233, Phone.rgb(images[i], 12, 14));
        }
        assertEquals(1, digits.getDigits(0).length);
        assertEquals(0x2233, Phone.rgb(digits.getDigits(0)[0], 6, 7));
    }
}
