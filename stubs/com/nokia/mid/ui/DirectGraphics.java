/*
 * Stand-in for the Nokia UI API's DirectGraphics, which the phone supplies and no registry serves:
 * pixels in the one format the game uses, 4444 ARGB in a short (top nibble alpha), drawn as a MIDP
 * RGB image and read back from the image under the Graphics, and triangles in an ARGB colour.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /** 4444 ARGB, the format that every caller passes. */
    public int getNativePixelFormat() {
        return 4444;
    }

    /** Without transparency every pixel is drawn opaque. */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                           int x, int y, int width, int height, int manipulation, int format) {
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++)
            for (int col = 0; col < width; col++) {
                int pixel = pixels[offset + row * scanlength + col] & 0xFFFF;
                int argb = 0;
                for (int shift = 0; shift < 16; shift += 4)
                    argb |= ((pixel >> shift) & 0xF) * 0x11 << (shift * 2);
                rgb[row * width + col] = transparency ? argb : argb | 0xFF000000;
            }
        // The emulator's drawRGB copies pixels without blending, so an image carries the alpha.
        graphics.drawImage(Image.createRGBImage(rgb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Reads what is under the Graphics: an image's pixels, or the screen's during paint. */
    public void getPixels(short[] pixels, int offset, int scanlength,
                          int x, int y, int width, int height, int format) {
        Image target;
        try {
            // The emulator's Graphics knows its image, but its class lies in another class loader.
            target = (Image) graphics.getClass().getMethod("getImage").invoke(graphics);
        } catch (Exception e) {
            throw new IllegalStateException("no image under this Graphics: " + e);
        }
        int[] rgb = new int[width * height];
        target.getRGB(rgb, 0, width, x + graphics.getTranslateX(), y + graphics.getTranslateY(), width, height);
        for (int row = 0; row < height; row++)
            for (int col = 0; col < width; col++) {
                int argb = rgb[row * width + col];
                int pixel = 0;
                for (int shift = 0; shift < 16; shift += 4)
                    pixel |= ((argb >>> (shift * 2 + 4)) & 0xF) << shift;
                pixels[offset + row * scanlength + col] = (short) pixel;
            }
    }

    public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
        int color = graphics.getColor();
        graphics.setColor(argbColor & 0xFFFFFF);
        graphics.drawLine(x1, y1, x2, y2);
        graphics.drawLine(x2, y2, x3, y3);
        graphics.drawLine(x3, y3, x1, y1);
        graphics.setColor(color);
    }
}
