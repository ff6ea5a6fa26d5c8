/*
 * Static JNI bindings to the native rdengine library, which the class initializer loads before any
 * native method can run.
 */
package fi.draneto.redecor;

import android.view.Surface;

public class Engine {
  static {
		// If the library cannot be loaded, this throws and the class fails to initialize.
		System.loadLibrary("rdengine");
	}
  
  public static native boolean isHalfRender();
	public static native boolean prepare(int size, String enginePath, String resourcesPath);
  public static native void save(Surface surface, String toPath);
	public static native boolean setScene(String jsonBodyText, String prefix);
  public static native void setView(int viewIndex);
  public static native void setMaterials(String jsonBodyText);
  public static native void render();
  public static native void dispose();
  public static native String readLink(int fd);
}
