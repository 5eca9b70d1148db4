// Stand-in for the operator's billing SDK (cn.cmgame.billing.api.GameInterface), which is not
// served. It bills nothing: every purchase answers unpaid (2) unless a test's own call to
// setPayResult chose another answer. Calls are reported in the log under the tag "GameInterface".
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class GameInterface {

    private static final String TAG = "GameInterface";

    private static boolean musicEnabled = true;
    private static int payResult = 2;

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    /** For tests: the player's sound choice. */
    public static void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }

    /** For tests: the answer to the next purchases, 1 paid, 2 unpaid, 3 cancelled. */
    public static void setPayResult(int resultCode) {
        payResult = resultCode;
    }

    public static void initializeApp(Activity activity) {
        Log.i(TAG, "initializeApp");
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static void doBilling(Context context, boolean useSms, boolean isRepeated, String billingIndex,
            String cpParam, IPayCallback callback) {
        Log.i(TAG, "doBilling " + billingIndex + " repeat=" + isRepeated);
        callback.onResult(payResult, billingIndex, null);
    }

    public static void viewMoreGames(Context context) {
        Log.i(TAG, "viewMoreGames");
    }

    public static void exit(Context context, final GameExitCallback callback) {
        Log.i(TAG, "exit");
        new AlertDialog.Builder(context)
                .setMessage("Quit the game?")
                .setPositiveButton("Quit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                })
                .show();
    }
}
