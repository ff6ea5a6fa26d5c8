/*
 * Registers the native signal handler once per call, writing to the given file path. The second
 * argument passed to initSignalHandler is true when the device model appears in the fixed model
 * list and false for every other device. Failures are logged and swallowed.
 */
package fi.draneto.redecor.nativeCrashHandler;

import android.os.Build;
import android.util.Log;

import fi.draneto.redecor.NativeCrashHandler;

import java.util.Arrays;
import java.util.List;

public class RedecorCrashHandlerRegistrar
{ 
  private static final String TAG = "RedecorCrashHandler";
  /**
   * Matched against Build.MODEL with List.contains, which is exact and case-sensitive, so
   * "SM-A125F" and "sm-a125f" differ.
   */
  private List<String> _modelsWithSegmentationFault = Arrays.asList(
    "moto g power (2022)",
    "SM-A125F",
    "SM-A125U",
    "SM-A037U",
    "SM-T220",
    "SM-T225",
    "SM-A215U",
    "SM-A215W",
    "SM-A215DL",
    "SM-S134DL",
    "TMRVL4G",
    "B140DL",
    "SM-S127DL",
    "Lenovo TB-X306F",
    "5087Z",
    "SM-S215DL",
    "Lenovo TB-X606F",
    "100003562",
    "A509DL",
    "LM-Q630",
    "EC1002",
    "SM-A037F",
    "Infinix X688B",
    "Lenovo TB-X306X",
    "SM-A125U1",
    "EC211002",
    "Nokia G10",
    "Nitro 8",
    "EA211002",
    "Nokia G20",
    "EA1002",
    "SM-A125M",
    "SM-A037W",
    "Elite T8Plus",
    "SM-A125W",
    "SM-A037U1"
  );
  private Boolean IsAppropriateDevice() {
    // Any exception while checking the model counts as not being in the list.
    try
    {
      String model = Build.MODEL;
      Log.d(TAG, "Device Model: "+model);
      if(_modelsWithSegmentationFault.contains(model)) return true;
      else return false;
    }
    catch (Exception e) {
      Log.e(TAG, "Error RegisterIfNeeded.",e);
      return false;
    }
  }
  public void RegisterIfNeeded(String filePath)
  {
     try
     {
      if(IsAppropriateDevice())
      {  
        NativeCrashHandler.initSignalHandler(filePath,true);
        Log.d(TAG, "Registered for list of devices.");
      }
      else  
      {
        NativeCrashHandler.initSignalHandler(filePath,false);
        Log.d(TAG, "Registered for all");
      }
     }
     catch (Exception e) {
       Log.e(TAG, "Error RegisterIfNeeded.",e);
     }
  }
}
