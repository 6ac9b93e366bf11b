/*
 * Cuts a horizontal strip of ten 13x15 digit glyphs into separate images and maps a number to the
 * glyphs for its decimal digits. It also offers a loader that builds an image from a fixed byte
 * count of a resource.
 */
package app.ui;

import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Wrapper for digit image */
public final class DigitImages {
    private static final int digitWidth = 13;
    private static final int digitHeight = 15;
    
    private Image[] digits = new Image[10];
    
    public DigitImages() {
        Image image;
        try {
            image = Image.createImage("/numbers.png");
        } catch(IOException e) {
            throw new IllegalArgumentException("numbers.png not found!");
        }
        for (int i = 0; i < 10; i++) {
            Image temp = Image.createImage(digitWidth, digitHeight);
            // Drawing the whole strip shifted left by i*13 leaves only digit i inside the 13-pixel
            // target; for example, digit 3 comes from source columns 39 to 51.
            temp.getGraphics().drawImage(image, -i*digitWidth, 0, Graphics.TOP | Graphics.LEFT);
            digits[i] = temp;
        }

        image = null;
        System.gc();
    }
    
    public Image[] getDigits(int score) {
        // For 205 the decimal string has three characters, giving the glyphs for 2, 0 and 5 in
        // reading order.
        Image[] images = new Image[("" + score).length()];
        for (int i = 0; i < images.length; i++) {
            String temp = "" + score;
            
            images[i] = digits[temp.charAt(i) - '0'];
        }
        return images;
    }
    
    public static Image loadImage(String filename, int fileSize) {
        byte[] data = new byte[fileSize];
        try {
            InputStream stream = Runtime.getRuntime().getClass().getResourceAsStream(filename);
            // Up to fileSize bytes are read, over as many reads as the stream needs; a shorter
            // resource leaves the rest of the buffer zero.
            int read = 0, count;
            while (read < fileSize && (count = stream.read(data, read, fileSize - read)) > 0) read += count;
            stream.close();
        } catch (IOException e) {
            throw new IllegalArgumentException("IOException!");
        }
        return DirectUtils.createImage(data, 0, fileSize);
    }
}
