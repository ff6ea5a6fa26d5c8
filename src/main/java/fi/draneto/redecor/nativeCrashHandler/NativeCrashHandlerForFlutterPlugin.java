/*
 * Serves the "native_crash_handler" channel with developer triggers for a Java crash, a stalled
 * looper and a native SIGSEGV. It also relays a crash log back to Dart. logError reads
 * crashlog.txt from the app files directory, empties the file, and sends any non-empty content to
 * Dart as a "logCrashMessageFlutter" call. setInitialContext must run before logError; without a
 * context the path is empty and nothing is read. Sending to Dart needs the plugin attached to an
 * engine, because log uses methodChannel.
 */
package fi.draneto.redecor.nativeCrashHandler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import fi.draneto.redecor.NativeCrashHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class NativeCrashHandlerForFlutterPlugin
  implements MethodChannel.MethodCallHandler, FlutterPlugin
{

  private MethodChannel methodChannel;
 /**
  * Lazily created shared instance, so setInitialContext and later calls can reach the same object.
  */
 static private NativeCrashHandlerForFlutterPlugin instance;
 /**
  * Stays null until setInitialContext is called, and getCrashFilePath then returns an empty
  * string.
  */
 private Context context = null;

 public  static NativeCrashHandlerForFlutterPlugin getSingletonInstanse() {
    if (instance==null){
      instance = new NativeCrashHandlerForFlutterPlugin();
    }
    return instance;
 }
 
 private void log(String message) {
      // Pushes the text to Dart; this needs onAttachedToEngine to have run, since methodChannel is
      // null before that and after detach.
      methodChannel.invokeMethod("logCrashMessageFlutter", message);
 }
  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    final BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();
    methodChannel = new MethodChannel(messenger, "native_crash_handler");
    methodChannel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Only logCrash and crashWithSIGSEGV send a reply; crash, anr and any unknown method name get
    // no result at all.
    switch (call.method) {
      case "crash": {
        Handler handler = new Handler(Looper.myLooper());
        // The exception is thrown from a runnable posted to the current looper 50 ms later,
        // outside this call.
        handler.postDelayed(() -> {throw new RuntimeException("DEV test crash.");}, 50);
        break;
      }
      case "logCrash":{
          logError();
          result.success(null);  
        break;
      }
      case "anr": {
        // Blocks the looper thread to simulate an ANR
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(
          () -> {
            try {
              // The sleep runs on the looper thread itself, so the thread handles nothing else for
              // 20 seconds; an interrupt is swallowed.
              Thread.sleep(20000);
            } catch (Exception ignored) {}
          },
          50
        );
        break;
      }
      case "crashWithSIGSEGV": {
        NativeCrashHandler.crashWithSIGSEGV();
        result.success(null);
        break;
      }
    }
  }

  private String readErrorFile() {
    try {
      String path = getCrashFilePath();
      // Without a context there is no path, and an empty string means no log is available.
      if(path.isEmpty())  return "";
      File file = new File(path);
      FileInputStream fin = new FileInputStream(file);
      StringBuilder stringbuilder = new StringBuilder();
      // Reads one byte at a time and casts each byte to a char, so a multi-byte UTF-8 character
      // becomes several chars.
      while(fin.available() > 0){
        stringbuilder.append((char)fin.read());
      }
      String content = stringbuilder.toString();
      fin.close();
      // Opening without append and writing zero bytes truncates the file, so each logged crash is
      // reported only once.
      FileOutputStream fos = new FileOutputStream(file, false);
      String emptyString="";
      fos.write(emptyString.getBytes());
      fos.close();
      return content;
    } catch (Exception e) {
      // A missing file just means no crash was recorded, so it is not reported; any other failure
      // is sent to Dart.
      if(!(e instanceof FileNotFoundException)) {
        log(e.toString());       
      } 
      return "";
    }
  }

  public String getCrashFilePath() {
    if(context != null){
    // For example, a files directory of /data/user/0/app/files yields
    // /data/user/0/app/files/crashlog.txt.
    return context.getFilesDir()+"/crashlog.txt"; 
    }
    else{
      return "";
    }
  }

  public void logError(){
    try{
        String ErrorMsg = readErrorFile();
        // An empty or truncated file sends nothing to Dart.
        if (!ErrorMsg.isEmpty()) {
          log(ErrorMsg);
        }  
    }
    catch(Exception e)
    {
        log("unexpected error while getting log from file"+e.toString());
    }
  }

  public void setInitialContext(Context applicationContext) {
      context= applicationContext;
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    methodChannel.setMethodCallHandler(null);
    methodChannel = null;
  }
  
}
