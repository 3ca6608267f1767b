/*
 * Applies the server reply on the handler thread after ServerConnectionTask's network call. The
 * reply held in the activity's serverTime decides whether the row passes, and a toast reports the
 * outcome. The progress dialog then closes and autoCheck resumes the checklist.
 */
package com.evdenor.xnapppresales.xnappdevicecheck;

import android.widget.Toast;

import com.evdenor.xnappsales.ulth.R;

public class ServerConnectionResultTask implements Runnable {
    public final ServerConnectionTask task;

    public ServerConnectionResultTask(ServerConnectionTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            // "1" and "99" from the server count as a passed check
            if (task.activity.serverTime.equals("1") || task.activity.serverTime.equals("99")) {
                task.item.setStatus(1);
                task.item.setPassed(true);

                task.item.setMessage(task.activity.getResources().getString(R.string.LblText_Server_Connection_Passed));
                Toast.makeText(task.activity, task.activity.getResources().getString(R.string.LblText_WebservicePassed), Toast.LENGTH_LONG).show();
            } else {
                task.item.setStatus(0);
                task.item.setPassed(false);
                task.item.setMessage(task.activity.getResources().getString(R.string.LblText_Server_Connection_failed));
                Toast.makeText(task.activity, task.activity.getResources().getString(R.string.LblText_WebserviceFailed), Toast.LENGTH_LONG).show();
            }
            // Closes the dialog opened by loadServerConnection. The server row now holds status 0
            // or 1, so autoCheck continues from the next untested row.
            task.activity.progressDialog.dismiss();
            task.activity.autoCheck();
            task.activity.menuAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            System.out.println("checkAppVersionThread-> Handler Exception" + e + getClass().getSimpleName());
        }
    }
}
