/**
 * Stand-in for the Flutter embedding's TextureRegistry: hands out SurfaceTextures that a plugin
 * draws into and that Dart shows by id. Ids count up from 0 per engine.
 */
package io.flutter.view;

import android.graphics.SurfaceTexture;

import java.util.concurrent.atomic.AtomicLong;

public class TextureRegistry {

    private final AtomicLong nextId = new AtomicLong();

    /**
     * Creates a new SurfaceTexture with the next id.
     */
    public SurfaceTextureEntry createSurfaceTexture() {
        // Flutter's renderer also detaches the new SurfaceTexture from its GL context and
        // registers it with the engine; this stub does neither.
        return new SurfaceTextureEntry(nextId.getAndIncrement(), new SurfaceTexture(0));
    }

    /**
     * A registered SurfaceTexture and its id.
     */
    public static class SurfaceTextureEntry {
        private final long id;
        private final SurfaceTexture surfaceTexture;
        private boolean released;

        SurfaceTextureEntry(long id, SurfaceTexture surfaceTexture) {
            this.id = id;
            this.surfaceTexture = surfaceTexture;
        }

        /**
         * The texture to draw into.
         */
        public SurfaceTexture surfaceTexture() {
            return surfaceTexture;
        }

        /**
         * The id by which Dart shows the texture.
         */
        public long id() {
            return id;
        }

        /**
         * Unregisters the texture and releases the SurfaceTexture; later calls do nothing.
         */
        public void release() {
            if (!released) {
                released = true;
                surfaceTexture.release();
            }
        }
    }
}
