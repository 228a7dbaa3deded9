/*
 * Shows a message dialog over the activity that ActivityTracker reports, and acts on the user's
 * choice. showDialog returns early unless the tracker's stopped flag is set, no cancel has been
 * recorded, the activity exists and is not destroyed, and no dialog from this helper is already
 * showing. The positive button opens a link through handleAction. The neutral button and
 * cancelling end the process when exit is true. Cancelling with exit false sets a flag that blocks
 * all later dialogs.
 */
package analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDialog;

import app.analytics.ActivityTracker;
import codec.StringDecoder;
import app.util.AppUtils;
import app.util.ConfigStore;

import com.appsflyer.SdkState;

public class DialogHelper {
   private static final DialogHelper instance       = new DialogHelper();
   /**
    * Kept so that a second showDialog call can see the earlier dialog is still on screen and
    * return.
    */
   private              Dialog       dialog         = null;
   private              AppCompatDialog compatDialog  = null;
   /**
    * Set only by the cancel listener when exit is false. Nothing in this class clears it, so it
    * stays set for the life of this singleton.
    */
   private              boolean      cancelled       = false;

   private DialogHelper() {
   }

   /**
    * Picks the first usable target in order: primaryLink opens a market page tagged with
    * Analytics' label; otherwise apkLink is opened through an Intent; otherwise the default link
    * from ConfigStore is used.
    */
   private void handleAction(Activity activity, String primaryLink, String apkLink) {
      try {
         if (!TextUtils.isEmpty(primaryLink)) {
            AppUtils.openMarketPage(activity, primaryLink, Analytics.getInstance()
                  .getLabel());
         } else if (!TextUtils.isEmpty(apkLink)) {
            activity.startActivity(new Intent(StringDecoder.decode(new byte[]{}, ""), Uri.parse(apkLink)));
         } else {
            AppUtils.openMarketPage(activity, ConfigStore.getDefaultLink(SdkState.getContext()), Analytics.getInstance()
                  .getLabel());
         }
      } catch (Exception e) {
         // Failures here are printed and swallowed so that a button tap never crashes. One case is
         // startActivity throwing ActivityNotFoundException when no app can handle the intent.
         e.printStackTrace();
      }
   }

   public static DialogHelper getInstance() {
      return instance;
   }

   public void showDialog(String message, boolean exit, String marketUrl, String webUrl) {
      // The dialog is shown only while the tracker's stopped field is true; in any other state the
      // call does nothing.
      if (!ActivityTracker.getInstance().stopped) {
         return;
      }
      if (cancelled) {
         return;
      }
      if (TextUtils.isEmpty(message)) {
         // A null or empty message is replaced with a decoded default text.
         message = StringDecoder.decode(new byte[]{}, "");
      }
      final Activity activity = ActivityTracker.getInstance()
            .getActivity();
      if (activity == null) {
         return;
      }
      // Building a dialog on a destroyed activity would fail when it is shown, so the call stops
      // here instead.
      if (activity.isDestroyed()) {
         return;
      }
      if (activity instanceof Activity) {
         // The field keeps the last dialog, so if it is still visible the call returns and only
         // one dialog is on screen at a time.
         if (dialog != null && dialog.isShowing()) {
            return;
         } else
         if (compatDialog != null && compatDialog.isShowing()) {
            return;
         }
         AlertDialog.Builder b = new AlertDialog.Builder(activity);
         b.setMessage(message);
         b.setPositiveButton(StringDecoder.decode(new byte[]{}, ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               handleAction(activity, marketUrl, webUrl);
            }
         });
         // When exit is false this button simply closes the dialog without setting cancelled, so a
         // later call can show it again.
         b.setNeutralButton(StringDecoder.decode(new byte[]{}, ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               if (exit) {
                  System.exit(0);
               }
            }
         });
         // Back or an outside tap triggers this listener. With exit false it sets cancelled, which
         // suppresses every later showDialog.
         b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
               if (exit) {
                  // System.exit(0) terminates the whole process, not just the activity.
                  System.exit(0);
               } else {
                  cancelled = true;
               }
            }
         });
         dialog = b.create();
         dialog.show();
      } else {
         androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(activity);
         b.setMessage(message);
         b.setPositiveButton(StringDecoder.decode(new byte[]{}, ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               handleAction(activity, marketUrl, webUrl);
            }
         });
         b.setNeutralButton(StringDecoder.decode(new byte[]{}, ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               if (exit) {
                  System.exit(0);
               }
            }
         });
         b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
               if (exit) {
                  System.exit(0);
               } else {
                  cancelled = true;
               }
            }
         });
         compatDialog = b.create();
         compatDialog.show();
      }
   }

}
