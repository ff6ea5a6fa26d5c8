/*
 * Connects the Flutter method channel "redecor.pgs/signInV2" to Play Games sign-in and Firebase
 * authentication. A "signIn" call runs a chain of asynchronous tasks: Play Games sign-in, then a
 * server-side access code, then a Firebase credential sign-in, then a Firebase ID token. Each step
 * starts the next one from its success listener, and all steps fill one shared info map that is
 * finally returned to Dart. Every step answers the Result with an error that still carries the
 * partly filled map. The activity field is set by the activity-binding callbacks and is read by
 * every Play Games call.
 */
package fi.draneto.redecor;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.games.PlayGames;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;
import java.util.Map;

public final class PlayGamesServicesSignInV2Plugin
    implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {
  static final String TAG = "PlayGamesServicesSignIn";
  private static final String channelName = "redecor.pgs/signInV2";
  private MethodChannel methodChannel;
  /**
   * Assigned by onAttachedToActivity and onReattachedToActivityForConfigChanges; the detach
   * callbacks leave it unchanged.
   */
  private Activity activity;

  /**
   * Asks Play Games for a server-side access code; the second argument is forceRefreshToken. On
   * success the chain goes on to firebaseAuthWithPlayGames, which answers the Result. On failure
   * this method answers with "message" and "messageOnFailure" added to info.
   */
  private void fetchFirebaseToken(Map<String, Object> info, Result result) {
    try {

      PlayGames.getGamesSignInClient(activity)
          .requestServerSideAccess("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", false)
          .addOnSuccessListener(
              serverAuthToken -> {
                Log.d(TAG, "checkAuthenticated requestServerSideAccess is task Successful");
                // The one-time code is both returned to Dart under "serverAuthToken" and exchanged
                // for a Firebase credential on the next line.
                info.put("serverAuthToken", serverAuthToken);

                firebaseAuthWithPlayGames(info, serverAuthToken, result);
              })
          .addOnFailureListener(
              ex -> {
                Log.w(TAG, "fetchFirebaseToken failed", ex);
                info.put("message", "Failed to retrieve authentication code.");
                info.put("messageOnFailure", ex.getMessage());
                result.error("exception", ex.getMessage(), info);
              });
    } catch (Exception ex) {
      Log.w(TAG, "fetchFirebaseToken failed", ex);
      info.put("message", "Failed to retrieve authentication code.");
      info.put("messageOnFailure", ex.getMessage());
      result.error("exception", ex.getMessage(), info);
    }
  }

  /**
   * Answers with {id, name, completed: true} for the current player. The puts happen only on
   * success, so on failure the map sent with the error is empty.
   */
  private void fetchPlayerInfo(Result result) {
    Map<String, Object> player = new HashMap<>();
    try {
      PlayGames.getPlayersClient(activity)
          .getCurrentPlayer()
          .addOnSuccessListener(
              currentPlayer -> {
                player.put("id", currentPlayer.getPlayerId());
                player.put("name", currentPlayer.getDisplayName());
                player.put("completed", true);
                Log.d(TAG, "checkAuthenticated player: " + player);
                result.success(player);
              })
          .addOnFailureListener(
              ex -> {
                Log.w(TAG, "fetchPlayerInfo failed", ex);
                result.error("exception", ex.getMessage(), player);
              });
    } catch (Exception ex) {
      Log.w(TAG, "fetchPlayerInfo failed", ex);
      result.error("exception", ex.getMessage(), player);
    }
  }

  /**
   * Last step of the sign-in chain. When reached from fetchFirebaseToken, info already holds
   * "serverAuthToken", and this step adds "firebaseToken" and completed=true before answering
   * success.
   */
  private void firebaseAuthGetTokenResult(Map<String, Object> info, FirebaseUser mFirebaseUser, Result result) {
    try {

      // Specify true to force a token refresh.
      mFirebaseUser
          .getIdToken(true)
          .addOnSuccessListener(getTokenResult -> {
            Log.d(TAG, "firebaseAuthGetTokenResult onSuccess");
            String idToken = getTokenResult.getToken();
            info.put("firebaseToken", idToken);
            info.put("completed", true);

            result.success(info);
          }
          )
          .addOnFailureListener(ex -> {
            Log.w(TAG, "firebaseAuthGetTokenResult failed", ex);
            result.error("exception", ex.getMessage(), info);
          });
    } catch (Exception ex) {
      Log.w(TAG, "firebaseAuthGetTokenResult failed", ex);
      result.error("exception", ex.getMessage(), info);
    }
  }

  /**
   * Turns the access code into a Play Games credential and signs into Firebase with it. On failure
   * the message is joined to the prefix with no separator, so an exception message "Boom" gives
   * "signInWithCredential:failureBoom".
   */
  private void firebaseAuthWithPlayGames(
      Map<String, Object> info, String serverAuthCode, Result result) {
    try {
      FirebaseAuth.getInstance()
          .signInWithCredential(PlayGamesAuthProvider.getCredential(serverAuthCode))
          .addOnSuccessListener(
              authResult -> {
                Log.d(TAG, "AuthCredential onSuccess");
                FirebaseUser mFirebaseUser = authResult.getUser();
                // A null user still counts as success: completed=true and "firebaseMessage" are
                // set, with no "firebaseToken".
                if(mFirebaseUser != null) {
                  firebaseAuthGetTokenResult(info, mFirebaseUser, result);
                  // Runs right after the token request starts, before its listener has added
                  // "firebaseToken", so the logged key set may not include it yet.
                  Log.d(TAG, "signInWithCredential info " + info.keySet());
                } else {
                  Log.d(TAG, "AuthCredential onSuccess: FirebaseUser is Null");
                  info.put("firebaseMessage", "FirebaseUser is Null");
                  info.put("completed", true);
                  result.success(info);
                }
              })
          .addOnFailureListener(
              ex -> {
                Log.w(TAG, "signInWithCredential failed", ex);
                info.put("firebaseMessage", "signInWithCredential:failure" + ex.getMessage());
                result.error("exception", ex.getMessage(), info);
              });
    } catch (Exception ex) {
      Log.w(TAG, "signInWithCredential failed", ex);
      info.put("firebaseMessage", "signInWithCredential:failure" + ex.getMessage());
      result.error("exception", ex.getMessage(), info);
    }
  }

  /**
   * Skips the Play Games sign-in step and starts the chain at the access-code request with an
   * empty map. fetchFirebaseToken catches its own exceptions, so this catch only sees exceptions
   * that get past it.
   */
  private void getToken(Result result) {
    final HashMap<String, Object> info = new HashMap<>();
    try {
      this.fetchFirebaseToken(info, result);
    } catch (Exception ex) {
      result.error("exception", ex.getMessage(), info);
    }
  }

    /**
     * A failed task still answers success, with isLogin=false and completed=true. Only an
     * exception thrown while building the task gives an error, and that error map has no
     * "completed" key. If the user is not signed in, the answer is {message: "isnotauthenticated",
     * isLogin: false, completed: true}.
     */
    private void isAuthenticated(Result result) {
      Map<String, Object> info = new HashMap<>();
      try {
        PlayGames.getGamesSignInClient(activity)
                .isAuthenticated()
                .addOnSuccessListener(isAuthenticatedResult -> {
                  boolean isLogin = isAuthenticatedResult.isAuthenticated();
                  if (!isLogin) {
                    info.put("message", "isnotauthenticated");
                  }
                  info.put("isLogin", isLogin);
                  info.put("completed", true);

                  result.success(info);
                })
                .addOnFailureListener(
                        ex -> {
                          Log.w(TAG, "isAuthenticated failed", ex);

                          info.put("isLogin", false);
                          info.put("completed", true);

                          result.success(info);
                        });
      } catch (Exception ex) {
        Log.w(TAG, "isAuthenticated failed", ex);
        info.put("isLogin", false);
        result.error("exception", ex.getMessage(), info);
      }
  }

  /**
   * When sign-in reports an authenticated user, the answer comes from the end of the token chain,
   * and that map has no "isLogin" key. A failed task answers with error code "error", while a
   * thrown exception answers with "exception".
   */
  private void signIn(Result result) {
    Map<String, Object> info = new HashMap<>();
    try {
      PlayGames.getGamesSignInClient(activity)
          .signIn()
          .addOnSuccessListener(
              isAuthenticatedResult -> {
                boolean isLogin = isAuthenticatedResult.isAuthenticated();
                Log.d(TAG, "checkAuthenticated isAuthenticated: " + isLogin);

                if (isLogin) {
                  this.fetchFirebaseToken(info, result);

                } else
                {
                  info.put("message", "isnotauthenticated");
                  info.put("isLogin", isLogin);
                  info.put("completed", true);

                  result.success(info);
                }
              })
          .addOnFailureListener(
              ex -> {
                Log.w(TAG, "signIn failed", ex);
                info.put("isLogin", false);
                result.error("error", ex.getMessage(), info);
              });
    } catch (Exception ex) {
      Log.w(TAG, "signIn failed", ex);
      info.put("isLogin", false);
      result.error("exception", ex.getMessage(), info);
    }
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {

    // Any method name not listed here gets notImplemented.
    switch (call.method) {
        case "isAuthenticated":
          this.isAuthenticated(result);
          break;
        case "signIn":
          this.signIn(result);
          break;
        case "getToken":
          this.getToken(result);
          break;
        case "playerInfo":
          this.fetchPlayerInfo(result);
          break;
        default:
          result.notImplemented();

    }
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {

    onAttachedToEngine(flutterPluginBinding.getBinaryMessenger());
  }

  /**
   * Removes the handler so that calls on this channel no longer reach this instance. This expects
   * onAttachedToEngine to have set methodChannel first.
   */
  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    methodChannel.setMethodCallHandler(null);
    methodChannel = null;
  }

  private void onAttachedToEngine(BinaryMessenger messenger) {
    methodChannel = new MethodChannel(messenger, channelName);
    methodChannel.setMethodCallHandler(this);

  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    activity = binding.getActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    activity = binding.getActivity();
  }

  /**
   * Releases nothing; activity keeps its last value until the next attach.
   */
  @Override
  public void onDetachedFromActivity() {}

  @Override
  public void onDetachedFromActivityForConfigChanges() {}
}
