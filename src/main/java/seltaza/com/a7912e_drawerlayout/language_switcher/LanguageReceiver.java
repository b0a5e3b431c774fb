/*
 * Relaunches MainActivity as the root of a fresh task whenever a broadcast carrying ACTION
 * arrives; any other action is ignored.
 */
package seltaza.com.a7912e_drawerlayout.language_switcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import seltaza.com.a7912e_drawerlayout.MainActivity;

public class LanguageReceiver extends BroadcastReceiver{
    public static final String ACTION = "com.language.receiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant keeps a broadcast with a null action from throwing.
        if(ACTION.equals(intent.getAction())){
            Log.d("language receiver---","");
            Intent mainActivityIntent = new Intent();
            //关闭之前的Activity
            mainActivityIntent.setClass(context, MainActivity.class);
            // CLEAR_TASK only has effect together with NEW_TASK; combined, they finish the task's
            // existing activities before MainActivity starts.
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(mainActivityIntent);
        }
    }
}
