/*
 * Decodes every listed raw resource into levels, then sets a volatile flag that canCreate reports.
 * uploadPixels sends level i to mip level i of the bound 2D texture. When only one image was
 * given, it generates the rest from level 0.
 */
package com.cyranix.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

/**
 * A texture decoded from PNG raw resources, raws[i] being mip level i. Decoding runs on the
 * executor when one is given, else at once; the texture can be created once it is done. A single
 * image gets its mipmaps generated.
 */
public class ResourceTexture extends GlTexture {

    private final Bitmap[] levels;
    /**
     * Set only after the loop fills every level, so a thread that reads true also sees all the
     * bitmaps.
     */
    private volatile boolean decoded;

    public ResourceTexture(Context context, int raw, ExecutorService executor) {
        this(context, new int[]{raw}, executor);
    }

    public ResourceTexture(Context context, final int[] raws, ExecutorService executor) {
        final Resources resources = context.getResources();
        levels = new Bitmap[raws.length];
        Runnable decode = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < raws.length; i++) {
                    // Raw resources are read as they are, without density scaling.
                    try (InputStream in = resources.openRawResource(raws[i])) {
                        levels[i] = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        // On the executor this ends the task and decoded stays false; without an
                        // executor it propagates out of the constructor.
                        throw new IllegalStateException("Cannot read texture " + raws[i], e);
                    }
                }
                decoded = true;
            }
        };
        // With no executor the decode runs on the calling thread, so canCreate is true as soon as
        // the constructor returns.
        if (executor != null) {
            executor.execute(decode);
        } else {
            decode.run();
        }
    }

    @Override
    protected boolean canCreate() {
        return decoded;
    }

    @Override
    protected void uploadPixels() {
        for (int level = 0; level < levels.length; level++) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, level, levels[level], 0);
        }
        if (levels.length == 1) {
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        }
    }
}
